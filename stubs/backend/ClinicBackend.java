/*
 * A stand-in for the clinic chain's backend server, and for the SMS gateway the app sends its
 * verification codes through. It is not the real server: a small HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver) that answers /fs/<controller>.do?<method> form posts in the shapes the app
 * reads, working on in-memory tables loaded from seed.json, and serves a placeholder file (picture,
 * page, voice clip, update package) for a GET of a path that its tables hold or that the app names
 * (terms.html), and the files uploaded to it; any other name is not found.
 * Each area of the app registers its endpoints from a class of its own (AccountApi, ...).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ClinicBackend {

	/** One endpoint: the form parameters in, the answer (serialized to JSON) out. */
	public interface Endpoint {
		Object answer(Map<String, String> params) throws Exception;
	}

	private static ClinicBackend running;

	// Whole numbers in the seed become Long (written back as 1, not 1.0), the others Double.
	private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
	/** The areas' own endpoints, which reset() puts back in place of any a test swapped in. */
	private Map<String, Endpoint> areaEndpoints = new HashMap<String, Endpoint>();
	private final Map<String, String> sms = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private Map<String, List<Map<String, Object>>> tables;
	private final HttpServer server;
	/** While set, every request under /fs/ is answered 503 (the server down, as tests need it); reset() clears it. */
	public volatile boolean down;

	/** Starts the one server of this JVM (or returns it) and points the app's settings at it. */
	public static synchronized ClinicBackend start() {
		if (running == null) {
			try {
				running = new ClinicBackend(Integer.getInteger("clinic.backend.port", 0));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.setProperty("clinic.baseurl", running.baseUrl());
			System.setProperty("clinic.smsurl", "http://127.0.0.1:" + running.port() + "/v2sms.aspx");
		}
		return running;
	}

	private ClinicBackend(int port) throws IOException {
		reset();
		AccountApi.register(this);
		FoundApi.register(this);
		HomeApi.register(this);
		DoctorApi.register(this);
		ClinicApi.register(this);
		BookingApi.register(this);
		ConsultApi.register(this);
		HealthApi.register(this);
		areaEndpoints = new HashMap<String, Endpoint>(endpoints);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/fs/", this::serve);
		server.createContext("/v2sms.aspx", this::serveSms);
		ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "clinic-backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
	}

	private int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/fs/";
	}

	/** Reloads the seed (path in clinic.backend.seed), forgets the texts sent and the files uploaded, and puts the areas' endpoints back. */
	@SuppressWarnings("unchecked")
	public synchronized void reset() {
		String path = System.getProperty("clinic.backend.seed", "stubs/backend/seed.json");
		Map<String, Object> seed;
		try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
			seed = gson.fromJson(in, new TypeToken<Map<String, Object>>() {}.getType());
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the seed " + path, e);
		}
		tables = new HashMap<String, List<Map<String, Object>>>();
		for (Map.Entry<String, Object> e : seed.entrySet()) {
			if (e.getValue() instanceof List) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Object row : (List<?>) e.getValue()) {
					rows.add(new LinkedHashMap<String, Object>((Map<String, Object>) row));
				}
				tables.put(e.getKey(), rows);
			}
		}
		sms.clear();
		files.clear();
		endpoints.putAll(areaEndpoints);
		down = false;
	}

	/** Sets the endpoint and returns the one it replaces (a test that needs it again before reset() puts it back). */
	public Endpoint register(String key, Endpoint e) {
		return endpoints.put(key, e);
	}

	// ---- data ----

	/** The named table, kept (and changed) while the server runs; an empty one when absent. */
	public synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first row whose key holds the value (numbers and their text compare equal), or null. */
	public Map<String, Object> find(String table, String key, Object value) {
		List<Map<String, Object>> rows = findAll(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public List<Map<String, Object>> findAll(String table, String key, Object value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (text(row.get(key)).equals(text(value))) {
				found.add(row);
			}
		}
		return found;
	}

	/** One more than the highest id in the table (1 for an empty one). */
	public int nextId(String table) {
		int max = 0;
		for (Map<String, Object> row : table(table)) {
			max = Math.max(max, intOf(row, "id"));
		}
		return max + 1;
	}

	/** The rows of the table whose ids a row's list (a seed array) holds, in the list's order. */
	public List<Map<String, Object>> findIds(String table, Object ids) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Object id : ids instanceof List ? (List<?>) ids : new ArrayList<Object>()) {
			Map<String, Object> row = find(table, "id", id);
			if (row != null) {
				found.add(row);
			}
		}
		return found;
	}

	/** Whether a row's list of ids holds the id. */
	public static boolean holds(Object ids, int id) {
		return ids instanceof List && ((List<?>) ids).stream().anyMatch(x -> text(x).equals(String.valueOf(id)));
	}

	/** A new row (or answer object) from keys and values in turn. */
	public static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	/** The request's text under the key, or null when it is absent or blank. */
	public static String given(Map<String, String> params, String key) {
		String v = params.get(key);
		return v == null || v.trim().equals("") ? null : v.trim();
	}

	/** Page "page" (from 1) of the rows: "size" rows a page when the request gives it, else the default. */
	public static <T> List<T> page(List<T> rows, Map<String, String> params, int size) {
		if (intOf(params, "size") > 0) {
			size = intOf(params, "size");
		}
		int from = Math.min((Math.max(intOf(params, "page"), 1) - 1) * size, rows.size());
		return new ArrayList<T>(rows.subList(from, Math.min(from + size, rows.size())));
	}

	/** The int in a row or in the request's parameters (a number or its text); 0 when absent. */
	public static int intOf(Map<String, ?> row, String key) {
		Object v = row.get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		return v == null || v.toString().trim().equals("") ? 0 : (int) Double.parseDouble(v.toString().trim());
	}

	private static String text(Object v) {
		if (v instanceof Number && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue())) {
			return String.valueOf(((Number) v).longValue());
		}
		return String.valueOf(v);
	}

	// ---- answers ----

	/** {"code":code,"data":data}, plus "memo" when one is given. */
	public static Map<String, Object> answer(String code, Object data, String memo) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("code", code);
		a.put("data", data);
		if (memo != null) {
			a.put("memo", memo);
		}
		return a;
	}

	public static Map<String, Object> ok(Object data) {
		return answer("200", data, null);
	}

	public static Map<String, Object> fail(String code) {
		return answer(code, "", null);
	}

	/** The other shape a few lists use: {"success":true,"obj":obj}. */
	public static Map<String, Object> success(Object obj) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("success", true);
		a.put("obj", obj);
		return a;
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		if (down) {
			send(ex, 503, "text/plain;charset=UTF-8", new byte[0]);
			return;
		}
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] kept = files.get(path.substring(path.indexOf("/fs/") + 4));
			if (kept != null && ex.getRequestMethod().equals("GET")) {
				String mime = URLConnection.guessContentTypeFromName(name);
				send(ex, 200, mime == null ? "application/octet-stream" : mime, kept);
				return;
			}
			if (!name.endsWith(".do")) {
				serveFile(ex, name, named(path.substring(path.indexOf("/fs/") + 4)));
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			String query = ex.getRequestURI().getRawQuery();
			String method = query == null ? "" : query.split("&", 2)[0];
			if (query != null && query.contains("&")) {
				parseForm(query.substring(query.indexOf('&') + 1), params);
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(readAll(ex.getRequestBody()), type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), params);
			} else {
				parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
			}
			Endpoint e = endpoints.get(name.substring(0, name.length() - 3) + "." + method);
			if (e == null) {
				send(ex, 404, "text/plain;charset=UTF-8", ("no endpoint " + name + "?" + method).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String json;
			synchronized (this) {
				Object a = e.answer(params);
				json = gson.toJson(a);
				// A null data is written (the app tells "data":null from a missing data); other nulls are left out.
				if (a instanceof Map && ((Map<?, ?>) a).containsKey("data") && ((Map<?, ?>) a).get("data") == null) {
					JsonObject tree = gson.toJsonTree(a).getAsJsonObject();
					tree.add("data", JsonNull.INSTANCE);
					json = tree.toString();
				}
			}
			send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		for (String pair : form.split("&")) {
			if (pair.equals("")) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(key, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Text parts become parameters; each file part is kept under "upload/<n>_<file name>" (served
	 * back by GET) and its parameter holds that path.
	 */
	private void parseMultipart(byte[] body, String boundary, Map<String, String> params) {
		// ISO-8859-1 maps each byte to one char and back, so file bytes survive the string split.
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int blank = part.indexOf("\r\n\r\n");
			if (blank < 0 || part.startsWith("--")) {
				continue;
			}
			String head = part.substring(0, blank);
			String content = part.substring(blank + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = head.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				String file = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").replaceAll(".*[/\\\\]", "")
						.replaceAll("[^A-Za-z0-9._-]", "_");
				String path;
				synchronized (files) {
					path = "upload/" + (files.size() + 1) + "_" + file;
					files.put(path, content.getBytes(StandardCharsets.ISO_8859_1));
				}
				params.put(name, path);
			} else {
				params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- SMS gateway ----

	/** The last text sent to the number, or null. */
	public String lastSms(String mobile) {
		return sms.get(mobile);
	}

	private void serveSms(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, params);
		}
		parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
		String mobile = params.get("mobile");
		if (mobile == null || params.get("content") == null) {
			send(ex, 400, "text/plain;charset=UTF-8", "missing mobile or content".getBytes(StandardCharsets.UTF_8));
			return;
		}
		sms.put(mobile, params.get("content"));
		send(ex, 200, "text/plain;charset=UTF-8", "success".getBytes(StandardCharsets.UTF_8));
	}

	// ---- placeholder files ----

	/** Whether the app names the path (terms.html) or a row of a table holds it (a seed row, a voice clip, a package). */
	private synchronized boolean named(String path) {
		for (List<Map<String, Object>> rows : tables.values()) {
			for (Map<String, Object> row : rows) {
				if (row.containsValue(path)) {
					return true;
				}
			}
		}
		return path.equals("terms.html");
	}

	private void serveFile(HttpExchange ex, String name, boolean named) throws IOException {
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
		if (!ex.getRequestMethod().equals("GET") || !named) {
			send(ex, 404, "text/plain;charset=UTF-8", new byte[0]);
		} else if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif")) {
			send(ex, 200, "image/png", png(name.hashCode()));
		} else if (ext.equals("html") || ext.equals("htm")) {
			String page = name.equals("terms.html")
					? "<h2>服务条款</h2><p>欢迎使用本诊所连锁的患者服务。您在本应用中预约、咨询和记录的信息仅用于为您和您的家人提供诊疗服务，"
							+ "我们不会向第三方透露。预约后如不能按时就诊，请提前取消。线上咨询的答复仅供参考，不能代替医生的当面诊治。</p>"
					: "<h2>" + name + "</h2>";
			send(ex, 200, "text/html;charset=UTF-8", ("<html><head><meta charset=\"UTF-8\"></head><body>" + page
					+ "</body></html>").getBytes(StandardCharsets.UTF_8));
		} else if (ext.equals("amr") || ext.equals("mp3") || ext.equals("wav")) {
			send(ex, 200, "audio/wav", wav());
		} else if (ext.equals("apk")) {
			// An empty zip archive: the end-of-central-directory record alone.
			byte[] zip = new byte[22];
			zip[0] = 'P';
			zip[1] = 'K';
			zip[2] = 5;
			zip[3] = 6;
			send(ex, 200, "application/vnd.android.package-archive", zip);
		} else {
			send(ex, 404, "text/plain;charset=UTF-8", new byte[0]);
		}
	}

	/** A 48x48 PNG of one colour, picked from the seed so that different pictures differ. */
	private static byte[] png(int seed) throws IOException {
		int size = 48;
		byte[] rgb = { (byte) (64 + (seed & 127)), (byte) (64 + ((seed >> 8) & 127)), (byte) (64 + ((seed >> 16) & 127)) };
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** A tenth of a second of silence: 8 kHz, 8-bit, mono. */
	private static byte[] wav() {
		int samples = 800;
		ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
		b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
		while (b.hasRemaining()) {
			b.put((byte) 128);
		}
		return b.array();
	}
}
