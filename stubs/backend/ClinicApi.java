/*
 * Part of the stand-in for the clinic chain's backend server (see ClinicBackend): the places and the
 * clinics. Provinces, cities and districts (table areas: superid the area above, levelNumber 1 to 3),
 * departments, clinic features (clinicSigns), the clinic search (region, department, text in the name,
 * address, district, features or departments), a doctor's clinics, and a clinic's page: its ratings (the
 * mean the judgements at the clinic gave the clinic items), doctors and bulletins.
 * Tables: areas, departments, clinicSigns, clinics, doctors, judges, judgeItems, bulletins.
 */
package backend;

import static backend.ClinicBackend.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ClinicApi {

	static void register(ClinicBackend b) {
		b.register("managerController.selectBaseAddressForSuperId", p -> success(b.findAll("areas", "superid", p.get("superid"))));

		// The cities of the province (by name), then their districts.
		b.register("elementController.getAddress", p -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> province : b.findAll("areas", "name", p.get("name"))) {
				if (intOf(province, "levelNumber") == 1) {
					list.addAll(b.findAll("areas", "superid", province.get("id")));
				}
			}
			for (int i = 0, cities = list.size(); i < cities; i++) {
				list.addAll(b.findAll("areas", "superid", list.get(i).get("id")));
			}
			return ok(list);
		});

		b.register("elementController.getDprt", p -> ok(b.table("departments")));

		b.register("managerController.clinicSigns", p -> success(b.table("clinicSigns")));

		b.register("clinicController.getClinicListEx", p -> {
			String text = given(p, "sercheText");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : b.table("clinics")) {
				if (inRegion(c, p) && (intOf(p, "dprtid") <= 0 || holds(c.get("dprtIds"), intOf(p, "dprtid")))
						&& (text == null || (c.get("clincName") + " " + c.get("address") + " " + c.get("districtName")).contains(text)
								|| DoctorApi.mentions(text, b.findIds("clinicSigns", c.get("signIds")), "signName")
								|| DoctorApi.mentions(text, b.findIds("departments", c.get("dprtIds")), "name"))) {
					list.add(clinic(b, c));
				}
			}
			return ok(page(list, p, 4));
		});

		b.register("clinicController.selfCenter", p -> {
			Map<String, Object> d = b.find("doctors", "id", p.get("doctorid"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : d == null ? list : b.findIds("clinics", d.get("clinicIds"))) {
				list.add(clinic(b, c));
			}
			return ok(list);
		});

		// The clinic items (type 1) and the waiting minutes (type 4), each with the clinic's introduction and hours.
		b.register("judgeController.getClinicJuge", p -> {
			Map<String, Object> c = b.find("clinics", "id", p.get("id"));
			if (c == null) {
				return fail("300");
			}
			List<Map<String, Object>> list = DoctorApi.ratings(b, b.findAll("judges", "clinicId", c.get("id")), 1, 4);
			for (Map<String, Object> r : list) {
				r.put("introduce", c.get("introduce"));
				r.put("workTime", c.get("workTime"));
			}
			return ok(list);
		});

		b.register("doctorController.getListVague", p -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : b.table("doctors")) {
				if (holds(d.get("clinicIds"), intOf(p, "clinicId"))) {
					list.add(DoctorApi.doctor(b, d));
				}
			}
			return ok(list);
		});

		b.register("clinicController.getBulletins", p -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : b.findAll("bulletins", "clinicId", p.get("clinicid"))) {
				if (p.get("state") == null || intOf(n, "state") == intOf(p, "state")) {
					list.add(n);
				}
			}
			return ok(HealthApi.newestFirst(list, "sendDate"));
		});
	}

	/** Whether the clinic lies in the province, city and district the request names (each when given). */
	static boolean inRegion(Map<String, Object> c, Map<String, String> p) {
		for (String key : new String[] { "provinceName", "cityName", "districtName" }) {
			if (given(p, key) != null && !given(p, key).equals(c.get(key))) {
				return false;
			}
		}
		return true;
	}

	/** A clinic as the clinic lists read it: its score (mean overall stars) and its features (specialList). */
	static Map<String, Object> clinic(ClinicBackend b, Map<String, Object> c) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(c);
		List<Map<String, Object>> features = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : b.findIds("clinicSigns", c.get("signIds"))) {
			features.add(row("signName", s.get("signName"), "momo", s.get("momo")));
		}
		v.put("avgValue", DoctorApi.avg(b, b.findAll("judges", "clinicId", c.get("id")), c));
		v.put("specialList", features);
		return v;
	}
}
