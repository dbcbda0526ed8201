/*
 * Part of the stand-in for the clinic chain's backend server (see ClinicBackend): a user's family members,
 * their visits (service records) and the evaluation of a visit, the post-visit feedback list, the health
 * records (the doctors seen, their medical records), the disease diary and the points. Tables: families,
 * visits (a member seen by a doctor of a clinic), judgeItems (what an evaluation scores, by type),
 * judgeSigns (a doctor's tags), judges (one evaluation per visit), records (of a visit), shares, notes,
 * pointRules (points per row of a table); the feedback and the diary replies are messages (ConsultApi).
 */
package backend;

import static backend.ClinicBackend.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

class HealthApi {

	static final int PAGE = 10;
	private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	static void register(ClinicBackend b) {
		// ---- family members ----

		b.register("userController.getFamily", p -> {
			Map<String, Object> user = b.find("users", "id", p.get("id"));
			if (user == null) {
				return fail("300");
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : b.findAll("families", "userId", user.get("id"))) {
				// The user's own record first.
				rows.add(intOf(f, "id") == intOf(user, "familyId") ? 0 : rows.size(), f);
			}
			return ok(rows);
		});

		b.register("userController.saveFamily", p -> {
			if (b.find("users", "id", p.get("userId")) == null || given(p, "name") == null) {
				return ok(0);
			}
			Map<String, Object> f = row("id", b.nextId("families"), "userId", intOf(p, "userId"), "name", p.get("name"),
					"gender", intOf(p, "gender"), "age", p.get("age"), "relation", p.get("relation"));
			b.table("families").add(f);
			return ok(f.get("id"));
		});

		b.register("userController.changeFamilys", p -> {
			Map<String, Object> f = b.find("families", "id", p.get("id"));
			if (f == null || given(p, "name") == null) {
				return ok(0);
			}
			for (String key : new String[] { "name", "age", "relation", "gender" }) {
				if (given(p, key) != null) {
					f.put(key, key.equals("gender") ? intOf(p, key) : p.get(key));
				}
			}
			return ok(1);
		});

		b.register("userController.deleteFamily", p -> {
			Map<String, Object> f = b.find("families", "id", p.get("familyId"));
			// The user's own record stays.
			if (f == null || b.find("users", "familyId", f.get("id")) != null) {
				return answer("300", 0, null);
			}
			b.table("families").remove(f);
			return ok(1);
		});

		// ---- visits and their evaluation ----

		b.register("sickerController.getDCEx", p -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : visits(b, p.get("userId"), null)) {
				rows.add(visit(b, v));
			}
			return ok(page(newestFirst(rows, "visitDate"), p));
		});

		// The items an evaluation scores, and the doctor's tags (userId = the doctor: the app shows those).
		b.register("judgeController.getBase", p -> {
			List<Map<String, Object>> signs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : b.findAll("judgeSigns", "doctorId", p.get("doctorId"))) {
				signs.add(row("signId", s.get("id"), "signName", s.get("signName"), "userId", s.get("doctorId")));
			}
			return ok(row("baseJudge", b.table("judgeItems"), "doctorSign", signs));
		});

		// baseJudge1 = {"baseJudge":[{"id":item,"judgeValue":n},...]}, doctorSign1 = {"doctorSign":[{"signId":n},...]}.
		b.register("judgeController.saveJuge", p -> {
			Map<String, Object> v = b.find("visits", "id", p.get("dcId"));
			if (v == null || b.find("judges", "dcId", v.get("id")) != null) {
				return ok(0);
			}
			Map<String, Object> j = row("id", b.nextId("judges"), "dcId", v.get("id"), "userId", v.get("userId"),
					"doctorId", v.get("doctorId"), "clinicId", v.get("clinicId"), "contents", p.get("contents"),
					"judgeDate", ConsultApi.now(), "baseJudge", parsed(p.get("baseJudge1"), "baseJudge"),
					"doctorSign", parsed(p.get("doctorSign1"), "doctorSign"));
			b.table("judges").add(j);
			return ok(j.get("id"));
		});

		// ---- post-visit feedback: the member's visits that have messages, latest first ----

		b.register("sickerController.getDCDalogEx", p -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : visits(b, p.get("userId"), p.get("familyId"))) {
				if (!ConsultApi.chat(b, "dcId", v.get("id"), 0).isEmpty()) {
					rows.add(ConsultApi.summary(b, v, "dcId", intOf(v, "doctorId")));
				}
			}
			return ok(page(newestFirst(rows, "sendDate"), p));
		});

		// ---- health records ----

		// One row per doctor and clinic the member has visited, with the last visit.
		b.register("doctorController.getDCDoctor", p -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			Set<String> seen = new HashSet<String>();
			for (Map<String, Object> v : newestFirst(visits(b, p.get("userId"), p.get("familyId")), "visitDate")) {
				if (seen.add(v.get("doctorId") + "-" + v.get("clinicId"))) {
					rows.add(visit(b, v));
				}
			}
			return ok(rows);
		});

		b.register("sickerController.getMedListByFamily", p -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : visits(b, p.get("userId"), p.get("familyId"))) {
				if (intOf(v, "doctorId") == intOf(p, "doctorId") && intOf(v, "clinicId") == intOf(p, "clinicId")) {
					rows.addAll(b.findAll("records", "dcid", v.get("id")));
				}
			}
			return ok(newestFirst(rows, "recordDate"));
		});

		// Moves a visit, with its records, to another member of the same user (id = the visit).
		b.register("sickerController.moveMed", p -> {
			Map<String, Object> v = b.find("visits", "id", p.get("id"));
			Map<String, Object> f = b.find("families", "id", p.get("familyId"));
			if (v == null || f == null || intOf(f, "userId") != intOf(v, "userId")) {
				return fail("300");
			}
			v.put("familyId", f.get("id"));
			return ok(visit(b, v));
		});

		b.register("sickerController.insertSharMed", p -> {
			if (b.find("records", "id", p.get("MedicalRecordId")) == null || b.find("doctors", "id", p.get("doctorId")) == null) {
				return fail("300");
			}
			Map<String, Object> s = row("id", b.nextId("shares"), "recordId", intOf(p, "MedicalRecordId"), "doctorId", intOf(p, "doctorId"));
			b.table("shares").add(s);
			return ok(s.get("id"));
		});

		// ---- disease diary ----

		b.register("dairyController.getNotes", p -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : b.findAll("notes", "familyId", p.get("familyid"))) {
				if (intOf(n, "userId") == intOf(p, "userid")) {
					rows.add(n);
				}
			}
			return ok(newestFirst(rows, "sendDate"));
		});

		b.register("dairyController.insertNote", p -> {
			Map<String, Object> f = b.find("families", "id", p.get("familyid"));
			if (f == null || intOf(f, "userId") != intOf(p, "userId") || given(p, "contents") == null) {
				return fail("300");
			}
			Map<String, Object> n = row("id", b.nextId("notes"), "userId", f.get("userId"), "familyId", f.get("id"),
					"title", p.get("title"), "contents", p.get("contents"), "sendDate", ConsultApi.now());
			b.table("notes").add(n);
			return ok(n.get("id"));
		});

		b.register("dairyController.getNoteReply", p -> ok(ConsultApi.bubbles(b, ConsultApi.chat(b, "noteId", p.get("noteId"), 0), 0)));

		// ---- points: per rule, the user's rows in its table times its points ----

		b.register("userController.getPointDetail", p -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : b.table("pointRules")) {
				int counts = b.findAll(String.valueOf(r.get("table")), "userId", p.get("userId")).size();
				rows.add(row("name", r.get("name"), "counts", counts, "got", counts * intOf(r, "points")));
			}
			return ok(rows);
		});
	}

	/** The user's visits, of one member unless familyId is null. */
	static List<Map<String, Object>> visits(ClinicBackend b, Object userId, Object familyId) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> v : b.findAll("visits", "userId", userId)) {
			if (familyId == null || String.valueOf(v.get("familyId")).equals(String.valueOf(familyId))) {
				rows.add(v);
			}
		}
		return rows;
	}

	/** A visit as the visit and health-record screens read it. */
	static Map<String, Object> visit(ClinicBackend b, Map<String, Object> v) {
		Map<String, Object> row = row("doctorName", ConsultApi.get(b, "doctors", v.get("doctorId"), "doctorName"),
				"picPhoto", ConsultApi.get(b, "doctors", v.get("doctorId"), "picPhoto"),
				"clinicName", ConsultApi.get(b, "clinics", v.get("clinicId"), "clincName"),
				"familyName", ConsultApi.get(b, "families", v.get("familyId"), "name"),
				"isJudged", b.find("judges", "dcId", v.get("id")) == null ? 0 : 1);
		row.putAll(v);
		return row;
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows, String key) {
		rows.sort((x, y) -> String.valueOf(y.get(key)).compareTo(String.valueOf(x.get(key))));
		return rows;
	}

	/** Page "page" (from 1) of PAGE rows. */
	static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, String> p) {
		int from = Math.min(rows.size(), (Math.max(1, intOf(p, "page")) - 1) * PAGE);
		return new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
	}

	/** The list under key in a JSON object sent by the app; empty when absent. */
	private static Object parsed(String json, String key) {
		Map<?, ?> m = json == null || json.trim().equals("") ? null : GSON.fromJson(json, Map.class);
		return m == null || m.get(key) == null ? new ArrayList<Object>() : m.get(key);
	}
}
