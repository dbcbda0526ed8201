/*
 * Part of the stand-in for the clinic chain's backend server (see ClinicBackend): the Found tab's
 * events and news (table sysArticles, typeId 1 = events; the news groups follow the articleTypes
 * table, type 99 being the banner), the user's favourites and followed doctors (the favourites and
 * follows tables), the free clinics (lives), the image upload and the update check (versions).
 * Dates are kept as offsets in days from today (sendDays, endDays), so that an event runs or has
 * ended relative to the day the stand-in answers. Links are paths under the base URL, answered whole.
 */
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FoundApi {

	/** Articles a news group shows on the Found tab; its "more" button lists them all. */
	private static final int GROUP_SIZE = 3;

	static void register(ClinicBackend b) {
		// One type (or all), newest first, whose title holds the search text when one is given.
		b.register("sysArticleController.getArticle", p -> {
			String typeId = ClinicBackend.given(p, "typeId");
			String title = p.get("title");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : newest(typeId == null ? b.table("sysArticles") : b.findAll("sysArticles", "typeId", typeId))) {
				if (title == null || String.valueOf(row.get("title")).contains(title)) {
					list.add(article(b, row));
				}
			}
			return ClinicBackend.ok(list);
		});

		b.register("sysArticleController.selectSysArticleListGrouped", p -> {
			List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> type : b.table("articleTypes")) {
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : newest(b.findAll("sysArticles", "typeId", type.get("id")))) {
					if (items.size() < GROUP_SIZE) {
						items.add(article(b, row));
					}
				}
				if (!items.isEmpty()) {
					groups.add(ClinicBackend.row("typeId", ClinicBackend.intOf(type, "id"), "typeName", type.get("name"), "lsSysArticle", items));
				}
			}
			return ClinicBackend.ok(groups);
		});

		// The favourites' articles: typeId 1 a Found article, otherwise a doctor's article.
		b.register("favController.getAllFav", p -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> fav : b.findAll("favourites", "userId", p.get("userId"))) {
				if (ClinicBackend.intOf(fav, "typeId") == 1) {
					Map<String, Object> row = b.find("sysArticles", "id", fav.get("artId"));
					if (row != null) {
						list.add(article(b, row));
					}
				} else {
					Map<String, Object> row = b.find("articles", "id", fav.get("artId"));
					if (row != null) {
						list.add(ClinicBackend.row("id", ClinicBackend.intOf(row, "id"), "typeId", 0, "title", row.get("title"),
								"sendTime", row.get("sendDate"), "contents", row.get("contents"), "titlePic", row.get("dialogpic")));
					}
				}
			}
			return ClinicBackend.ok(list);
		});

		b.register("doctorController.getDoctorListByFanId", p -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> follow : b.findAll("follows", "userId", p.get("userId"))) {
				Map<String, Object> doctor = b.find("doctors", "id", follow.get("doctorId"));
				if (doctor != null) {
					list.add(DoctorApi.doctor(b, doctor));
				}
			}
			return ClinicBackend.ok(list);
		});

		// All free clinics; one whose last day has passed is ended (isEnd 1). The app asks for the
		// running one's doctor (doctorController.getDoctor) with its id: a free clinic's id is its doctor's.
		b.register("liveController.getLiveList", p -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : b.table("lives")) {
				list.add(ClinicBackend.row("id", ClinicBackend.intOf(row, "id"),
						"title", row.get("title"), "description", row.get("description"), "contentsUrl", link(b, row.get("contentsUrl")),
						"isEnd", ClinicBackend.intOf(row, "endDays") < 0 ? 1 : 0));
			}
			return ClinicBackend.ok(list);
		});

		// ClinicBackend keeps the file part and hands over the path it is served under.
		b.register("uploadController.getUploadFile", p ->
				p.get("myFile") == null ? ClinicBackend.fail("300") : ClinicBackend.ok(p.get("myFile")));

		b.register("versionController.getVersionInfo", p -> {
			Map<String, Object> newest = null;
			for (Map<String, Object> row : b.table("versions")) {
				if (newest == null || ClinicBackend.intOf(row, "versionCode") > ClinicBackend.intOf(newest, "versionCode")) {
					newest = row;
				}
			}
			return newest == null ? ClinicBackend.fail("300") : ClinicBackend.ok(new LinkedHashMap<String, Object>(newest));
		});
	}

	private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(rows);
		sorted.sort(Comparator.comparingInt(r -> -ClinicBackend.intOf(r, "sendDays")));
		return sorted;
	}

	private static Map<String, Object> article(ClinicBackend b, Map<String, Object> row) {
		return ClinicBackend.row("id", ClinicBackend.intOf(row, "id"), "typeId", ClinicBackend.intOf(row, "typeId"),
				"title", row.get("title"), "sendTime", day(row, "sendDays"), "endTime", day(row, "endDays"),
				"contents", row.get("contents"), "titlePic", row.get("titlePic"), "isHtml", link(b, row.get("isHtml")));
	}

	/** Today plus the row's offset in days, as yyyy-MM-dd; null when the row has none. */
	private static String day(Map<String, Object> row, String key) {
		return row.get(key) == null ? null : LocalDate.now().plusDays(ClinicBackend.intOf(row, key)).toString();
	}

	/** A path under the base URL made whole, since the app opens these links as they come. */
	private static String link(ClinicBackend b, Object path) {
		String s = path == null ? null : path.toString();
		return s == null || s.equals("") || s.matches("(?i)https?://.*") ? s : b.baseUrl() + s;
	}
}
