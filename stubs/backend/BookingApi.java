/*
 * Part of the stand-in for the clinic chain's backend server (see ClinicBackend): bookings. A pool is one
 * session (timerect 0 morning, 1 afternoon) of a doctor at a clinic with counts places left; the seed gives
 * its day as days from today, and it takes its date (poolDate) when first used. A booking (table orders,
 * state 0 pending, 9 served) takes a place of a pool for one family member of the user; a full pool is
 * refused; cancelling a pending booking deletes it and gives the place back.
 * Tables: pools, orders, doctors, clinics, families.
 */
package backend;

import static backend.ClinicBackend.*;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BookingApi {

	static void register(ClinicBackend b) {
		// The doctor's pools of the coming seven days: by day, the afternoon first (the app pairs entries 2k, 2k+1 so).
		b.register("userController.getPools", p -> {
			String today = LocalDate.now().toString();
			String last = LocalDate.now().plusDays(7).toString();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> pool : b.findAll("pools", "doctorId", p.get("doctorId"))) {
				if (dateOf(pool).compareTo(today) > 0 && dateOf(pool).compareTo(last) <= 0) {
					Map<String, Object> v = new LinkedHashMap<String, Object>(pool);
					Map<String, Object> c = b.find("clinics", "id", pool.get("clinicId"));
					v.put("clincName", c == null ? null : c.get("clincName"));
					list.add(v);
				}
			}
			list.sort((x, y) -> x.get("poolDate").equals(y.get("poolDate")) ? intOf(y, "timerect") - intOf(x, "timerect")
					: ((String) x.get("poolDate")).compareTo((String) y.get("poolDate")));
			return ok(list);
		});

		b.register("userController.saveOrder", p -> {
			Map<String, Object> pool = b.find("pools", "id", p.get("poolId"));
			Map<String, Object> family = b.find("families", "id", p.get("familyId"));
			if (pool == null || family == null || intOf(family, "userId") != intOf(p, "userId")
					|| intOf(pool, "doctorId") != intOf(p, "doctorId")) {
				return answer("300", 0, "预约信息有误");
			}
			if (intOf(pool, "counts") <= 0) {
				return answer("300", 0, "该时段已约满");
			}
			if (b.findAll("orders", "poolId", pool.get("id")).stream().anyMatch(o -> intOf(o, "familyId") == intOf(family, "id"))) {
				return answer("300", 0, "该成员已预约此时段");
			}
			pool.put("counts", intOf(pool, "counts") - 1);
			b.table("orders").add(row("id", b.nextId("orders"), "userId", intOf(p, "userId"), "familyId", intOf(family, "id"),
					"doctorId", intOf(pool, "doctorId"), "clinicId", intOf(pool, "clinicId"), "poolId", intOf(pool, "id"),
					"descript", p.get("descript"), "sessionTime", dateOf(pool), "timerect", intOf(pool, "timerect"), "state", 0));
			return ok(1);
		});

		// The user's bookings, the latest session first.
		b.register("userController.getOrders", p -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : HealthApi.newestFirst(b.findAll("orders", "userId", p.get("userId")), "sessionTime")) {
				Map<String, Object> d = b.find("doctors", "id", o.get("doctorId"));
				Map<String, Object> c = b.find("clinics", "id", o.get("clinicId"));
				Map<String, Object> f = b.find("families", "id", o.get("familyId"));
				list.add(row("id", o.get("id"), "doctorName", d.get("doctorName"), "clinicName", c.get("clincName"),
						"familyName", f == null ? null : f.get("name"), "address", c.get("address"), "phoneNumber", c.get("telphone"),
						"sessionTime", o.get("sessionTime"), "timerect", o.get("timerect"), "state", o.get("state"),
						"avgValue", DoctorApi.avg(b, b.findAll("judges", "doctorId", d.get("id")), d), "picUrl", d.get("picPhoto"),
						"gpsx", c.get("gpsX"), "gpsy", c.get("gpsY")));
			}
			return ok(list);
		});

		b.register("userController.updateOrder", p -> {
			Map<String, Object> o = b.find("orders", "id", p.get("id"));
			if (o == null || intOf(o, "state") != 0) {
				return answer("300", 0, null);
			}
			Map<String, Object> pool = b.find("pools", "id", o.get("poolId"));
			if (pool != null) {
				pool.put("counts", intOf(pool, "counts") + 1);
			}
			b.table("orders").remove(o);
			return ok(1);
		});
	}

	/** The pool's date, fixed from its day (days from today) when first asked. */
	private static String dateOf(Map<String, Object> pool) {
		return (String) pool.computeIfAbsent("poolDate", k -> LocalDate.now().plusDays(intOf(pool, "day")).toString());
	}
}
