/*
 * Robolectric tests of booking a doctor's time slot in MyyuyueActivity and of the screens that
 * follow it: the family-member picker TianjiaActivity, the booking list WodeYuyueActivity, its
 * route map RoutePlanDemo and the detail YuyuexiangActivity, where a booking is cancelled. The
 * remaining places live in the backend's pools table, and each check reads pool 1's "counts" from
 * there. That count drops by one when a booking is made and rises again when it is cancelled.
 * Failure cases replace the pool and booking handlers with an error code or with non-JSON text.
 */
package com.elrovex.activity.zhaoyisheng;

import static com.elrovex.activity.zhaoyisheng.YishengxiangTest.doctor;
import static com.elrovex.activity.zhaoyisheng.YishengxiangTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ClinicBackend;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.elrovex.activity.jiankang.TianjiaActivity;
import com.elrovex.activity.jiuzhen.YuyuexiangActivity;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.elrovex.common.RoutePlanDemo;
import com.elrovex.mainactivity.WodeYuyueActivity;

public class MyyuyueTest extends ClinicTest {

	/** Book a place for a family member, see it in 我的预约, its route, then cancel it: the place comes back. */
	@Test
	public void bookAndCancel() {
		login(1);
		MyyuyueActivity a = start(MyyuyueActivity.class, "doctor", doctor(1)).get();
		TextView morning = (TextView) a.findViewById(R.id.t11);
		// Slot t11 shows five places and t12 three, both read from the pools the screen loaded.
		waitFor(() -> morning.getText().toString().equals("剩余5人"));
		assertEquals("剩余3人", ((TextView) a.findViewById(R.id.t12)).getText().toString());
		a.findViewById(R.id.re3).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		TianjiaActivity family = Robolectric.buildActivity(TianjiaActivity.class, ask.intent).setup().get();
		ListView members = (ListView) family.findViewById(R.id.tianjia_listview);
		waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
		// Row 1 of the family list is "李小雨", who becomes the patient shown in the yi field.
		members.performItemClick(members.getAdapter().getView(1, null, members), 1, 1);
		back(a, ask, family);
		assertEquals("李小雨", ((TextView) a.findViewById(R.id.yi)).getText().toString());
		morning.performClick();
		assertTrue(((TextView) a.findViewById(R.id.shi)).getText().toString().endsWith("上午"));
		((EditText) a.findViewById(R.id.bianjibing)).setText("咳嗽三天");
		// A successful booking finishes the activity and lowers pool 1 from 5 to 4.
		a.findViewById(R.id.yuyuea).performClick();
		waitFor(a::isFinishing);
		assertEquals(4, ((Number) backend.find("pools", "id", 1).get("counts")).intValue());

		// After finishing, the booking screen has started WodeYuyueActivity, which lists two
		// bookings.
		WodeYuyueActivity mine = Robolectric.buildActivity(WodeYuyueActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView orders = (ListView) mine.findViewById(R.id.yuyue_listview);
		waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 2);
		View row = null;
		// Both rows are inspected, and the row whose status reads "待服务" is kept as the new
		// booking.
		for (int i = 0; i < 2; i++) {
			View r = orders.getAdapter().getView(i, null, orders);
			row = ((TextView) r.findViewById(R.id.text)).getText().toString().equals("待服务") ? r : row;
		}
		row.findViewById(R.id.quzhensuo).performClick();
		RoutePlanDemo route = Robolectric.buildActivity(RoutePlanDemo.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		assertEquals("裕华中医馆", ((TextView) route.findViewById(R.id.title_text)).getText().toString());
		BaiduMap map = ((MapView) route.findViewById(R.id.bmapView)).getMap();
		// The route map is ready once it holds two overlays, and the first marker sits at the
		// clinic's latitude.
		waitFor(() -> map.getOverlays().size() == 2);
		assertEquals(38.0241, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-6);

		row.findViewById(R.id.relat).performClick();
		YuyuexiangActivity detail = Robolectric.buildActivity(YuyuexiangActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		assertEquals("李小雨", ((TextView) detail.findViewById(R.id.cname)).getText().toString());
		detail.findViewById(R.id.quxiao).performClick();
		// Confirming the cancel dialog frees the place again, so pool 1 is back at 5 and no order
		// is left for familyId 4.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		assertEquals("预约已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(5, ((Number) backend.find("pools", "id", 1).get("counts")).intValue());
		assertNull(backend.find("orders", "familyId", 4));
	}

	/** A slot with no place left can't be chosen; one taken meanwhile is refused by the server. */
	@Test
	public void fullSlotRefused() {
		login(1);
		MyyuyueActivity a = start(MyyuyueActivity.class, "doctor", doctor(1)).get();
		TextView full = (TextView) a.findViewById(R.id.t21);
		waitFor(() -> full.getText().toString().equals("剩余0人"));
		a.findViewById(R.id.re3).performClick();
		// Instead of building TianjiaActivity, the family result is delivered directly with result
		// code 1 and a JSON "cheng" extra.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 1,
				new Intent().putExtra("cheng", "{\"id\":1,\"userId\":1,\"name\":\"自己\"}"));
		((EditText) a.findViewById(R.id.bianjibing)).setText("复诊");
		// A slot showing "剩余0人" cannot be selected, so the booking is refused locally with
		// "请选择时间".
		full.performClick();
		a.findViewById(R.id.yuyuea).performClick();
		assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.t11).performClick();
		// Pool 1 is emptied in the backend after the screen showed it as open, so only the server
		// can refuse the booking, and the orders table is left with a single row.
		backend.find("pools", "id", 1).put("counts", 0);
		a.findViewById(R.id.yuyuea).performClick();
		waitFor(() -> "该时段已约满".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, backend.table("orders").size());
	}

	/** The pools answered with an error code, my bookings with no JSON: each waiting dialog closes on the network panel. */
	@Test
	public void failedLoads() {
		login(1);
		backend.register("userController.getPools", p -> ClinicBackend.fail("500"));
		backend.register("userController.getOrders", p -> "garbage");
		MyyuyueActivity a = start(MyyuyueActivity.class, "doctor", doctor(1)).get();
		settle(MyyuyueActivity.class);
		assertFalse(a.selectDialog.isShowing());
		WodeYuyueActivity mine = Robolectric.buildActivity(WodeYuyueActivity.class).setup().get();
		// The waiting dialog is captured right after setup, while it is still the latest dialog,
		// and before settle lets the failing load finish.
		Dialog waiting = ShadowDialog.getLatestDialog();
		settle(WodeYuyueActivity.class);
		assertFalse(waiting.isShowing());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.relatwifi).getVisibility());
	}
}
