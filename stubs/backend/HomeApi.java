/*
 * Part of the stand-in for the clinic chain's backend server (see ClinicBackend): the home page. Banners
 * (a link under the base URL is answered whole, as the app opens it as it comes), the hot signs (the
 * specialities most doctors have), the recommended doctors (the best rated), the sign categories and the
 * signs of one category. Tables: banners, signs (typeId = a goodAtTypes row), goodAtTypes, doctors.
 */
package backend;

import static backend.ClinicBackend.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeApi {

	static void register(ClinicBackend b) {
		b.register("hotController.getAll", p -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> banner : b.table("banners")) {
				Map<String, Object> v = new LinkedHashMap<String, Object>(banner);
				String url = String.valueOf(banner.get("url"));
				if (banner.get("url") != null && !url.equals("") && !url.contains("://")) {
					v.put("url", b.baseUrl() + url);
				}
				list.add(v);
			}
			return ok(list);
		});

		b.register("elementController.getSigns", p -> {
			List<Map<String, Object>> signs = new ArrayList<Map<String, Object>>(b.table("signs"));
			signs.sort((x, y) -> doctorsWith(b, y) - doctorsWith(b, x));
			return ok(signs.subList(0, Math.min(6, signs.size())));
		});

		b.register("doctorController.getList", p -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : b.table("doctors")) {
				list.add(DoctorApi.doctor(b, d));
			}
			list.sort((x, y) -> Double.compare((Double) y.get("avgValue"), (Double) x.get("avgValue")));
			return ok(list.subList(0, Math.min(4, list.size())));
		});

		b.register("goodAtTypeController.getAllGoodAtTypes", p -> ok(b.table("goodAtTypes")));

		b.register("elementController.getSignsByTypeId", p -> ok(b.findAll("signs", "typeId", p.get("typeId"))));
	}

	private static int doctorsWith(ClinicBackend b, Map<String, Object> sign) {
		return (int) b.table("doctors").stream().filter(d -> holds(d.get("signIds"), intOf(sign, "id"))).count();
	}
}
