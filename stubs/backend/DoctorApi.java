/*
 * Part of the stand-in for the clinic chain's backend server (see ClinicBackend): doctors. The doctor
 * search (region of one of the doctor's clinics, department, years of practice, text in the name, signs,
 * departments or clinics; each search text is logged for the hot words), a doctor's page (intro, fans,
 * booking switch, articles), follows, and the judgements of a doctor with their likes and reports.
 * A judgement (table judges, also written by HealthApi) scores judgeItems in baseJudge [{id, judgeValue}]
 * (type 0 doctor, 1 clinic, 2 overall stars, 3 consult minutes, 4 waiting minutes) and carries the
 * doctor's tags (judgeSigns) in doctorSign [{signId}]; a doctor's score is the mean overall stars, or the
 * seed's avgValue while nobody has judged him. Tables: doctors, signs, departments, clinics, judges,
 * judgeItems, judgeSigns, usefuls, reports, follows, articles, favourites, searches.
 */
package backend;

import static backend.ClinicBackend.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DoctorApi {

	static void register(ClinicBackend b) {
		b.register("doctorController.getListVagueEx", p -> {
			String text = given(p, "sercheText");
			if (text != null && intOf(p, "page") <= 1) {
				b.table("searches").add(row("userId", intOf(p, "userId"), "kyeWord", text));
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : b.table("doctors")) {
				List<Map<String, Object>> clinics = b.findIds("clinics", d.get("clinicIds"));
				if (clinics.stream().anyMatch(c -> ClinicApi.inRegion(c, p)) && intOf(d, "workTimes") >= intOf(p, "workTimes")
						&& (intOf(p, "dprtId") <= 0 || holds(d.get("dprtIds"), intOf(p, "dprtId")))
						&& (text == null || String.valueOf(d.get("doctorName")).contains(text)
								|| mentions(text, b.findIds("signs", d.get("signIds")), "signName")
								|| mentions(text, b.findIds("departments", d.get("dprtIds")), "name")
								|| mentions(text, clinics, "clincName"))) {
					list.add(doctor(b, d));
				}
			}
			return ok(page(list, p, 5));
		});

		// The most searched words first.
		b.register("userLogController.getSearch", p -> {
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (Map<String, Object> s : b.table("searches")) {
				counts.merge(String.valueOf(s.get("kyeWord")), 1, Integer::sum);
			}
			List<String> words = new ArrayList<String>(counts.keySet());
			words.sort((x, y) -> counts.get(y) - counts.get(x));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String w : words.subList(0, Math.min(8, words.size()))) {
				list.add(row("kyeWord", w));
			}
			return ok(list);
		});

		b.register("doctorController.getDoctor", p -> {
			Map<String, Object> d = b.find("doctors", "id", p.get("id"));
			return d == null ? fail("300") : ok(doctor(b, d));
		});

		b.register("doctorController.selfCenter", p -> b.find("doctors", "id", p.get("id")) == null ? fail("300")
				: ok(row("nfanNum", b.findAll("follows", "doctorId", p.get("id")).size())));

		// 0: booking open, 1: closed.
		b.register("doctorController.selectOrderSwitch", p -> {
			Map<String, Object> d = b.find("doctors", "id", p.get("doctorId"));
			return d == null ? fail("300") : ok(intOf(d, "orderSwitch"));
		});

		// ---- follows ----

		b.register("userController.isFansOrNot", p -> {
			Map<String, Object> f = follow(b, p);
			return ok(f == null ? null : row("id", f.get("id")));
		});

		b.register("userController.focus", p -> {
			if (b.find("users", "id", p.get("userid")) == null || b.find("doctors", "id", p.get("doctorid")) == null) {
				return fail("400");
			}
			if (follow(b, p) != null) {
				return answer("300", "", "您已关注过该大师");
			}
			b.table("follows").add(row("id", b.nextId("follows"), "userId", intOf(p, "userid"), "doctorId", intOf(p, "doctorid")));
			return ok(1);
		});

		b.register("userController.updateFans", p -> {
			Map<String, Object> f = b.find("follows", "id", p.get("id"));
			return f != null && b.table("follows").remove(f) ? ok(1) : answer("300", 0, null);
		});

		// ---- judgements ----

		b.register("judgeController.getJugeEx", p -> {
			Map<String, Object> d = b.find("doctors", "id", p.get("id"));
			if (d == null) {
				return fail("300");
			}
			List<Map<String, Object>> judges = judges(b, d.get("id"), 0);
			List<Map<String, Object>> likes = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> j : judges) {
				likes.addAll(b.findAll("usefuls", "judgeId", j.get("id")));
			}
			return ok(row("userJudge", judgePage(b, judges, p), "usefulList", likes, "baseList", ratings(b, judges, 0, 3),
					"doctorSign", doctor(b, d).get("doctorSign")));
		});

		// sign: a judgeSigns id, 0 for all.
		b.register("judgeController.getJudgeUsefulBySignEx", p ->
				ok(judgePage(b, judges(b, p.get("doctorId"), intOf(p, "sign")), p)));

		b.register("userController.saveUseful", p -> {
			Map<String, Object> j = b.find("judges", "id", p.get("judgeId"));
			if (j == null || b.find("users", "id", p.get("userId")) == null) {
				return fail("400");
			}
			if (intOf(j, "userId") == intOf(p, "userId") || b.findAll("usefuls", "judgeId", j.get("id")).stream()
					.anyMatch(u -> intOf(u, "userId") == intOf(p, "userId"))) {
				return answer("300", "", "不能点赞");
			}
			b.table("usefuls").add(row("id", b.nextId("usefuls"), "judgeId", intOf(j, "id"), "userId", intOf(p, "userId")));
			return ok(b.findAll("usefuls", "judgeId", j.get("id")).size());
		});

		// contentTypeId 1: a judgement.
		b.register("userController.saveReport", p -> {
			if (b.find("users", "id", p.get("userId")) == null
					|| intOf(p, "contentTypeId") == 1 && b.find("judges", "id", p.get("contentId")) == null) {
				return fail("400");
			}
			Map<String, Object> r = row("id", b.nextId("reports"), "userId", intOf(p, "userId"), "reason", p.get("reason"),
					"contentTypeId", intOf(p, "contentTypeId"), "contentId", intOf(p, "contentId"));
			b.table("reports").add(r);
			return ok(r.get("id"));
		});

		// ---- articles and their favourites (typeId 0 an article of a doctor, 1 a Found article) ----

		b.register("dairyController.getArticleList", p -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : b.findAll("articles", "doctorId", p.get("doctorid"))) {
				if (p.get("state") == null || intOf(a, "state") == intOf(p, "state")) {
					list.add(a);
				}
			}
			return ok(HealthApi.newestFirst(list, "sendDate"));
		});

		// data.id: the favourite, 0 when there is none.
		b.register("favController.isfav", p -> {
			Map<String, Object> f = favourite(b, p);
			return ok(row("id", f == null ? 0 : f.get("id")));
		});

		b.register("favController.insertFav", p -> {
			if (b.find("users", "id", p.get("userId")) == null || intOf(p, "artId") <= 0 || favourite(b, p) != null) {
				return answer("300", 0, null);
			}
			b.table("favourites").add(row("id", b.nextId("favourites"), "userId", intOf(p, "userId"),
					"artId", intOf(p, "artId"), "typeId", intOf(p, "typeId")));
			return ok(1);
		});

		b.register("favController.delfav", p -> {
			Map<String, Object> f = b.find("favourites", "id", p.get("id"));
			return f != null && b.table("favourites").remove(f) ? ok(1) : fail("300");
		});
	}

	/** A doctor as the doctor lists read him: address "clinic-street#clinic-street", specialities (userId 0) and tags. */
	static Map<String, Object> doctor(ClinicBackend b, Map<String, Object> d) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(d);
		List<Map<String, Object>> clinics = b.findIds("clinics", d.get("clinicIds"));
		List<String> address = new ArrayList<String>();
		for (Map<String, Object> c : clinics) {
			address.add(c.get("clincName") + "-" + c.get("address"));
		}
		List<Map<String, Object>> signs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : b.findIds("signs", d.get("signIds"))) {
			signs.add(row("userId", 0, "signId", s.get("id"), "signName", s.get("signName")));
		}
		for (Map<String, Object> s : b.findAll("judgeSigns", "doctorId", d.get("id"))) {
			signs.add(row("userId", s.get("doctorId"), "signId", s.get("id"), "signName", s.get("signName")));
		}
		v.put("doctorId", d.get("id"));
		v.put("address", String.join("#", address));
		v.put("clincName", clinics.isEmpty() ? null : clinics.get(0).get("clincName"));
		v.put("avgValue", avg(b, b.findAll("judges", "doctorId", d.get("id")), d));
		v.put("fansCount", b.findAll("follows", "doctorId", d.get("id")).size());
		v.put("doctorSign", signs);
		return v;
	}

	/** The mean overall stars of the judgements, or the row's own avgValue when there are none. */
	static double avg(ClinicBackend b, List<Map<String, Object>> judges, Map<String, Object> row) {
		Map<String, Object> overall = b.find("judgeItems", "type", 2);
		Double m = overall == null ? null : mean(judges, intOf(overall, "id"));
		return m != null ? m : row.get("avgValue") == null ? 0 : ((Number) row.get("avgValue")).doubleValue();
	}

	/** The judgeItems of the types, each with the mean value the judgements gave it as judgeValue (0 when none did). */
	static List<Map<String, Object>> ratings(ClinicBackend b, List<Map<String, Object>> judges, int... types) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : b.table("judgeItems")) {
			for (int type : types) {
				if (intOf(item, "type") == type) {
					Double m = mean(judges, intOf(item, "id"));
					Map<String, Object> v = new LinkedHashMap<String, Object>(item);
					v.put("judgeValue", m == null ? 0 : m);
					list.add(v);
				}
			}
		}
		return list;
	}

	/** The mean value the judgements gave the item, or null when none did. */
	@SuppressWarnings("unchecked")
	private static Double mean(List<Map<String, Object>> judges, int item) {
		double sum = 0;
		int n = 0;
		for (Map<String, Object> j : judges) {
			for (Object o : (List<?>) j.getOrDefault("baseJudge", new ArrayList<Object>())) {
				Map<String, Object> v = (Map<String, Object>) o;
				if (intOf(v, "id") == item) {
					sum += Double.parseDouble(String.valueOf(v.get("judgeValue")));
					n++;
				}
			}
		}
		return n == 0 ? null : sum / n;
	}

	/** Whether one of the rows' key holds the text. */
	static boolean mentions(String text, List<Map<String, Object>> rows, String key) {
		return rows.stream().anyMatch(r -> String.valueOf(r.get(key)).contains(text));
	}

	/** The doctor's judgements with the tag (all for sign 0), newest first. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> judges(ClinicBackend b, Object doctorId, int sign) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> j : b.findAll("judges", "doctorId", doctorId)) {
			if (sign <= 0 || ((List<?>) j.getOrDefault("doctorSign", new ArrayList<Object>())).stream()
					.anyMatch(s -> intOf((Map<String, Object>) s, "signId") == sign)) {
				list.add(j);
			}
		}
		return HealthApi.newestFirst(list, "judgeDate");
	}

	/** Page "page" of the judgements as the review list reads them, 3 a page; null past the last (the app then says 没有更多). */
	private static List<Map<String, Object>> judgePage(ClinicBackend b, List<Map<String, Object>> judges, Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> j : page(judges, p, 3)) {
			Map<String, Object> user = b.find("users", "id", j.get("userId"));
			Map<String, Object> avatar = user == null ? null : b.find("avatars", "id", user.get("avatarId"));
			String name = user == null ? "" : String.valueOf(user.get("nickName"));
			list.add(row("judgeId", j.get("id"), "userId", j.get("userId"), "userName", name.equals("") ? "匿名用户" : name,
					"picurl", avatar == null ? null : avatar.get("picUrl"), "contents", j.get("contents"),
					"avgValue", avg(b, List.of(j), row()), "judgeDate", j.get("judgeDate"),
					"usefulCount", b.findAll("usefuls", "judgeId", j.get("id")).size(),
					"doctorReply", j.get("doctorReply"), "replyDate", j.get("replyDate")));
		}
		return list.isEmpty() ? null : list;
	}

	private static Map<String, Object> follow(ClinicBackend b, Map<String, String> p) {
		return b.findAll("follows", "userId", p.get("userid")).stream()
				.filter(f -> intOf(f, "doctorId") == intOf(p, "doctorid")).findFirst().orElse(null);
	}

	private static Map<String, Object> favourite(ClinicBackend b, Map<String, String> p) {
		return b.findAll("favourites", "userId", p.get("userId")).stream().filter(f -> intOf(f, "artId") == intOf(p, "artId")
				&& intOf(f, "typeId") == intOf(p, "typeId")).findFirst().orElse(null);
	}
}
