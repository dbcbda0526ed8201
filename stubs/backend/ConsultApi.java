/*
 * Part of the stand-in for the clinic chain's backend server (see ClinicBackend): consultations and the
 * chats with doctors. A consultation (table consults) is a user's question for one family member, to one
 * doctor or (doctorId 0) to any; typeId 2 is a quick (phone) consultation. Every chat message is a row of
 * the table messages, tied to a consultation (consultId, one chat per doctor), to a visit's post-visit
 * feedback (dcId) or to a diary note (noteId); userId is 0 on a doctor's message; typeId 0 text, 1 picture,
 * 2 voice clip not yet heard, 4 heard. The doctors' side is doctorReply (endpoint stub.doctorReply).
 */
package backend;

import static backend.ClinicBackend.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConsultApi {

	static void register(ClinicBackend b) {
		b.register("consultController.insertConsult", p -> {
			Map<String, Object> user = b.find("users", "id", p.get("userId"));
			if (user == null) {
				return fail("300");
			}
			Map<String, Object> c = row("id", b.nextId("consults"), "userId", user.get("id"),
					"familyId", b.find("families", "id", p.get("familyId")) != null ? intOf(p, "familyId") : user.get("familyId"),
					"doctorId", intOf(p, "doctorId"), "typeId", intOf(p, "typeId"), "contents", p.get("contents"), "sendDate", now());
			b.table("consults").add(c);
			return ok(c.get("id"));
		});

		// inputId 2: the quick consultations, 1: the others. Without inputId: one health record's
		// consultations and post-visit feedback with one doctor (clinicId, doctorId, familyId).
		b.register("consultController.getConsults", p -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			int doctorId = intOf(p, "doctorId");
			for (Map<String, Object> c : b.findAll("consults", "userId", p.get("userId"))) {
				if (p.get("inputId") != null) {
					if ((intOf(c, "typeId") == 2) == (intOf(p, "inputId") == 2)) {
						rows.add(summary(b, c, "consultId", intOf(c, "doctorId")));
					}
				} else if (intOf(c, "familyId") == intOf(p, "familyId")
						&& (intOf(c, "doctorId") == doctorId || !chat(b, "consultId", c.get("id"), doctorId).isEmpty())) {
					Map<String, Object> row = summary(b, c, "consultId", doctorId);
					row.put("lx", intOf(c, "typeId") == 2 ? "快速咨询" : "问大师");
					rows.add(row);
				}
			}
			if (p.get("inputId") == null) {
				for (Map<String, Object> v : HealthApi.visits(b, p.get("userId"), p.get("familyId"))) {
					if (intOf(v, "doctorId") == doctorId && intOf(v, "clinicId") == intOf(p, "clinicId")
							&& !chat(b, "dcId", v.get("id"), 0).isEmpty()) {
						Map<String, Object> row = summary(b, v, "dcId", doctorId);
						row.put("lx", "服务反馈");
						rows.add(row);
					}
				}
			}
			return ok(HealthApi.page(HealthApi.newestFirst(rows, "sendDate"), p));
		});

		// The first entry is the whole consultation (the app skips it), then one per doctor who answered.
		b.register("consultController.getReplyListByCreditId", p -> {
			Map<String, Object> c = b.find("consults", "id", p.get("creditId"));
			if (c == null) {
				return fail("300");
			}
			Set<Integer> doctors = new LinkedHashSet<Integer>();
			doctors.add(0);
			for (Map<String, Object> m : chat(b, "consultId", c.get("id"), 0)) {
				doctors.add(intOf(m, "doctorId"));
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int doctorId : doctors) {
				Map<String, Object> row = summary(b, c, "consultId", doctorId);
				row.put("creditId", c.get("id"));
				rows.add(row);
			}
			return ok(rows);
		});

		// The chat of a consultation with one doctor (creditId, doctorId), of a visit (dcId): by pages,
		// page 1 the newest; or the messages after the one of the given id.
		b.register("consultController.getReplyListEx", p -> ok(
				bubbles(b, history(chat(b, "consultId", p.get("creditId"), intOf(p, "doctorId")), p), 0)));
		b.register("consultController.getReplyListReshEx", p -> ok(bubbles(b,
				chat(b, "consultId", p.get("creditId"), intOf(p, "doctorId")), intOf(p, "id"))));
		b.register("consultController.insertReply", p -> send(b, p, "consults", "creditId", "consultId", intOf(p, "doctorId")));
		b.register("consultController.getDialogsEx", p -> ok(bubbles(b, history(chat(b, "dcId", p.get("dcId"), 0), p), 0)));
		b.register("consultController.getDialogsReshEx", p -> ok(
				bubbles(b, chat(b, "dcId", p.get("dcId"), 0), intOf(p, "id"))));
		b.register("consultController.saveDialog", p -> {
			Map<String, Object> v = b.find("visits", "id", p.get("dcId"));
			return send(b, p, "visits", "dcId", "dcId", v == null ? 0 : intOf(v, "doctorId"));
		});
		b.register("consultController.updateVoiceTypeR", p -> heard(b, p, "consultId"));
		b.register("consultController.updateVoiceTypeD", p -> heard(b, p, "dcId"));

		b.register("stub.doctorReply", p -> {
			int id = doctorReply(b, p.get("kind"), intOf(p, "id"), intOf(p, "doctorId"),
					p.get("text"), p.get("voice"));
			return id == 0 ? fail("300") : ok(id);
		});
	}

	/**
	 * A doctor's reply, as the doctors' own app would send it: kind "consult" (id = the consultation,
	 * doctorId = the doctor, by default the one asked), "feedback" (id = the visit; its doctor answers) or "note" (id = the diary
	 * note); the text, or a voice clip's path (e.g. "voice/r1.amr", served as a short WAV). Gives the new
	 * message's id, or 0 when there is no such consultation, visit or note.
	 */
	public static int doctorReply(ClinicBackend b, String kind, int id, int doctorId, String text, String voice) {
		synchronized (b) {
			String key = "feedback".equals(kind) ? "dcId" : "note".equals(kind) ? "noteId" : "consultId";
			Map<String, Object> owner = b.find(key.equals("dcId") ? "visits" : key.equals("noteId") ? "notes" : "consults", "id", id);
			if (owner != null && (key.equals("dcId") || doctorId == 0)) {
				doctorId = intOf(owner, "doctorId");
			}
			if (owner == null || doctorId == 0 || text == null && voice == null) {
				return 0;
			}
			return message(b, key, id, doctorId, 0, voice == null ? 0 : 2, voice == null ? text : voice, voice == null ? 0 : 3);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The value of a key in the row of that id, or null. */
	static Object get(ClinicBackend b, String table, Object id, String key) {
		Map<String, Object> row = b.find(table, "id", id);
		return row == null ? null : row.get(key);
	}

	/** The messages of a consultation, visit or note, oldest first; with one doctor's only unless doctorId is 0. */
	static List<Map<String, Object>> chat(ClinicBackend b, String key, Object id, int doctorId) {
		List<Map<String, Object>> chat = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : b.findAll("messages", key, id)) {
			if (doctorId == 0 || intOf(m, "doctorId") == doctorId) {
				chat.add(m);
			}
		}
		return chat;
	}

	/** Page "page" of a chat counted from its end (page 1 the newest PAGE messages), oldest first. */
	private static List<Map<String, Object>> history(List<Map<String, Object>> chat, Map<String, String> p) {
		int to = Math.max(0, chat.size() - (Math.max(1, intOf(p, "page")) - 1) * HealthApi.PAGE);
		return chat.subList(Math.max(0, to - HealthApi.PAGE), to);
	}

	static int message(ClinicBackend b, String key, Object id, int doctorId, Object userId, int typeId, String contents, int length) {
		Map<String, Object> m = row("id", b.nextId("messages"), key, id, "doctorId", doctorId, "userId", userId, "typeId", typeId,
				"contents", contents, "length", length, "sendDate", now());
		b.table("messages").add(m);
		return intOf(m, "id");
	}

	/** The user's message (typeId, contents, length) in the chat of the consultation or visit. */
	private static Map<String, Object> send(ClinicBackend b, Map<String, String> p, String table, String param, String key, int doctorId) {
		Map<String, Object> owner = b.find(table, "id", p.get(param));
		if (owner == null || doctorId == 0 || given(p, "contents") == null) {
			return fail("300");
		}
		return ok(message(b, key, owner.get("id"), doctorId, owner.get("userId"), intOf(p, "typeId"),
				p.get("contents"), intOf(p, "length")));
	}

	/** The messages after lastId as the chat screens read them: the doctor's id only on the doctor's side. */
	static List<Map<String, Object>> bubbles(ClinicBackend b, List<Map<String, Object>> chat, int lastId) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : chat) {
			if (intOf(m, "id") > lastId) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(m);
				Object pic = get(b, "avatars", get(b, "users", m.get("userId"), "avatarId"), "picUrl");
				row.put("doctorId", intOf(m, "userId") == 0 ? m.get("doctorId") : 0);
				row.put("doctorName", get(b, "doctors", m.get("doctorId"), "doctorName"));
				row.put("docPicUrl", get(b, "doctors", m.get("doctorId"), "picPhoto"));
				row.put("userPicUrl", pic);
				row.put("picUrl", pic);
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * A chat's row in the lists: its consultation or visit, the doctor, the last message and the count (max):
	 * one more than the doctors' messages, so that the patient's own never raise the unread badge.
	 */
	static Map<String, Object> summary(ClinicBackend b, Map<String, Object> owner, String key, int doctorId) {
		List<Map<String, Object>> chat = chat(b, key, owner.get("id"), doctorId);
		long doctors = chat.stream().filter(m -> intOf(m, "userId") == 0).count();
		Map<String, Object> last = chat.isEmpty() ? owner : chat.get(chat.size() - 1);
		Object pic = get(b, "doctors", doctorId, "picPhoto");
		return row("id", owner.get("id"), "userId", owner.get("userId"), "familyId", owner.get("familyId"),
				"familyName", get(b, "families", owner.get("familyId"), "name"), "doctorId", doctorId,
				"doctorName", get(b, "doctors", doctorId, "doctorName"), "docPicUrl", pic, "picPhoto", pic,
				"clinicName", get(b, "clinics", owner.get("clinicId"), "clincName"), "question", owner.get("contents"),
				"who", last != owner && intOf(last, "userId") == 0 ? 0 : 1, "typeId", last == owner ? 0 : last.get("typeId"),
				"contents", last.get("contents"), "sendDate", last.get("sendDate"), "max", doctors + 1);
	}

	private static Map<String, Object> heard(ClinicBackend b, Map<String, String> p, String key) {
		Map<String, Object> m = b.find("messages", "id", p.get("id"));
		if (m == null || m.get(key) == null || intOf(m, "userId") != 0
				|| intOf(m, "typeId") != 2 && intOf(m, "typeId") != 4) {
			return answer("301", 0, "没有该语音");
		}
		m.put("typeId", 4);
		return answer("200", 1, "已听");
	}
}
