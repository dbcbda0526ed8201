/*
 * Drives the clinic-finding screens through Robolectric against the in-process backend that
 * ClinicTest resets before each test: first-page paging, search, filter tabs, province switching,
 * and a clinic's detail page with its failure paths. Each test builds a screen and waits on the
 * main looper with waitFor or settle until worker threads have posted their answers. It then
 * clicks views and reads the intents the screen started. A screen started for a result is built
 * from the captured intent, and back hands its result to the caller. The helpers at the end read
 * whatever expandable-list adapter the finder installed last.
 */
package com.elrovex.activity.zhaozhensuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.ClinicBackend;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.elrovex.activity.zhaoyisheng.YishengxiangActivity;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.elrovex.common.OverlayDemo;
import com.elrovex.common.RoutePlanDemo;
import com.elrovex.common.ShengfenActivity;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.publicy.ExpandTabView;
import com.example.searchactivity.SouzhensuoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class FindClinicTest extends ClinicTest {

	/**
	 * Passed in the "what" extra by start with "-0" appended; its district, 裕华区, is the one whose
	 * clinic the 附近 map must show first.
	 */
	static final String HOME = "河北省-石家庄市-裕华区-114.52-38.04";

	/** Home's 找诊所: four clinics a page, the next on pulling up; a search narrows them; a row opens the clinic; 附近 maps the district's. */
	@Test
	public void findAClinic() {
		FindClinicActivity a = start();
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) a.findViewById(R.id.listview_zhensuo);
		ExpandableListView list = pull.getRefreshableView();
		// groups returns -1 until an adapter exists, so this wait cannot pass on an empty startup
		// list; four groups is the first page.
		waitFor(() -> groups(list) == 4);
		// pull invokes the refresh listener directly, which loads the next page; five groups means
		// it added one clinic to the four.
		pull(pull);
		waitFor(() -> groups(list) == 5);

		a.findViewById(R.id.linear3).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		// The search screen is built from the exact intent the finder started for a result, so its
		// result can later be routed back with back.
		SouzhensuoActivity search = Robolectric.buildActivity(SouzhensuoActivity.class, ask.intent).setup().get();
		assertEquals(10, ((ListView) search.findViewById(R.id.lishi_listview)).getChildCount()); // every history row is laid out
		((EditText) search.findViewById(R.id.sousuo)).setText("东岗");
		search.findViewById(R.id.kaishisou).performClick();
		// The search term is stored at the front of the "lishijilu" history pref, followed by a
		// dash, by the time the click returns.
		assertTrue(prefs("zhensuo").getString("lishijilu", "").startsWith("东岗-"));
		// back fails unless the search screen has finished, then delivers its result code and
		// intent to the finder.
		back(a, ask, search);
		// names joins group names with commas, so a single name means the search narrowed the list
		// to one clinic.
		waitFor(() -> names(list).equals("东岗中医馆"));
		// The group view is built afresh from the adapter with no convert view, and its
		// zhensuo_item row is what opens the detail screen.
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.zhensuo_item).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ZhensuoxiangActivity.class.getName(), open.getComponent().getClassName());
		// The whole clinic record travels as JSON in the "gson" extra, which is why its address
		// can be found in it.
		assertTrue(open.getStringExtra("gson").contains("东岗路156号"));

		a.findViewById(R.id.fujin).performClick();
		OverlayDemo near = Robolectric.buildActivity(OverlayDemo.class, shadowOf(a).getNextStartedActivity()).setup().get();
		java.util.List<Overlay> markers = ((MapView) near.findViewById(R.id.bmapView)).getMap().getOverlays();
		// Markers are added only after the map screen's request answers, so the count is awaited
		// rather than read at once.
		waitFor(() -> markers.size() == 2);
		assertEquals("裕华中医馆", ((Marker) markers.get(0)).getTitle());
	}

	/** Region, department and feature narrow the clinics from page 1; 全部特色 lifts the feature; another province has none. */
	@Test
	public void filtersAndProvince() {
		FindClinicActivity a = start();
		ExpandableListView list = ((PullToRefreshExpandableListView) a.findViewById(R.id.listview_zhensuo)).getRefreshableView();
		ExpandTabView tabs = (ExpandTabView) a.findViewById(R.id.expandtab_view);
		// settle waits until no FindClinicActivity inner-class thread is alive, so the first page
		// is in before the count is checked.
		settle(FindClinicActivity.class);
		assertEquals(4, groups(list));
		// pick opens tab 0 and taps the matching row in listView2 of the latest popup window.
		pick(tabs, 0, R.id.listView2, "长安区");
		waitFor(() -> names(list).equals("长安中医馆"));
		// Choosing "全部" in the region panel lifts the region filter, bringing back the full first
		// page of four.
		pick(tabs, 0, R.id.listView2, "全部");
		waitFor(() -> groups(list) == 4);
		pick(tabs, 1, R.id.listView, "中医骨伤科");
		waitFor(() -> names(list).equals("东岗中医馆,桥西中医馆"));
		// Filtering by department leaves the region tab titled with the city.
		assertEquals("石家庄市", tabs.getTitle(0));
		pick(tabs, 2, R.id.listView, "停车场");
		waitFor(() -> names(list).equals("桥西中医馆"));
		// "全部特色" removes only the feature filter; the department filter still holds, so two
		// clinics return.
		pick(tabs, 2, R.id.listView, "全部特色");
		waitFor(() -> names(list).equals("东岗中医馆,桥西中医馆"));

		a.findViewById(R.id.image_right1).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		ShengfenActivity sheng = Robolectric.buildActivity(ShengfenActivity.class, ask.intent).setup().get();
		((ViewGroup) sheng.findViewById(R.id.flowlayout)).getChildAt(2).performClick();
		back(a, ask, sheng);
		// tishixinx is the empty-list notice, shown once the new province's request answers.
		waitFor(() -> a.findViewById(R.id.tishixinx).getVisibility() == View.VISIBLE);
		assertEquals(0, groups(list));
		// Changing province resets the department tab to its default title.
		assertEquals("类别", tabs.getTitle(1));
	}

	/** A clinic's page: ratings and waiting time, introduction, its doctors, bulletins, phone and route. */
	@Test
	public void clinicPage() throws Exception {
		// Fetches the same record the finder would pass: the first element of "data" from the
		// ZHAOZHENSUO request for 河北省, serialized back to JSON.
		String clinic = JsonParser.parseString(HttpRequest.httprequest(UrlCommon.ZHAOZHENSUO,
				Arrays.asList(new BasicNameValuePair("provinceName", "河北省")))).getAsJsonObject().getAsJsonArray("data").get(0).toString();
		ZhensuoxiangActivity a = Robolectric.buildActivity(ZhensuoxiangActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZhensuoxiangActivity.class).putExtra("gson", clinic)).setup().get();
		// Filled during setup from the extra alone, so it is checked before any wait.
		assertEquals("已接待3520人", ((TextView) a.findViewById(R.id.zongjie)).getText().toString());
		ListView ratings = (ListView) a.findViewById(R.id.zhensuoping_listview);
		ListView doctors = (ListView) a.findViewById(R.id.zhenyi_listview);
		ListView bulletins = (ListView) a.findViewById(R.id.gonggao_listview);
		// Ratings, doctors and bulletins load separately; all three adapters must exist before any
		// of their rows are read.
		waitFor(() -> ratings.getAdapter() != null && doctors.getAdapter() != null && bulletins.getAdapter() != null);
		assertEquals("诊所环境,就诊流程", texts(ratings, R.id.zhunque));
		assertEquals("15分钟", ((TextView) a.findViewById(R.id.text_5)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.yingyeshijian)).getText().toString().startsWith("营业时间："));
		assertEquals("张仲和,李素梅", texts(doctors, R.id.text_doctorname));
		assertEquals("元旦门诊安排,专家义诊活动", texts(bulletins, R.id.biaoti));

		// The second doctor's row is rebuilt from the adapter; its yishengtaio view is what opens
		// the doctor's page.
		doctors.getAdapter().getView(1, null, doctors).findViewById(R.id.yishengtaio).performClick();
		assertEquals(YishengxiangActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.dianhua).performClick();
		assertEquals("tel:0311-85661001", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.dingwei).performClick();
		Intent route = shadowOf(a).getNextStartedActivity();
		assertEquals(RoutePlanDemo.class.getName(), route.getComponent().getClassName());
		// The route intent carries the "xx" extra as a string taken from the clinic record.
		assertEquals("38.0241", route.getStringExtra("xx"));
	}

	/** A clinic with nine features opens; its reviews answered with an error code, then its doctors with no JSON, close the waiting dialog. */
	@Test
	public void clinicPageFailures() throws Exception {
		JsonObject clinic = JsonParser.parseString(HttpRequest.httprequest(UrlCommon.ZHAOZHENSUO,
				Arrays.asList(new BasicNameValuePair("provinceName", "河北省")))).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
		// specialList is padded by repeating its first entry until it holds nine features.
		JsonArray features = clinic.getAsJsonArray("specialList");
		while (features.size() < 9) {
			features.add(features.get(0));
		}
		// register returns the endpoint it replaced, kept here so it can be put back after the
		// failure has been checked.
		ClinicBackend.Endpoint reviews = backend.register("judgeController.getClinicJuge", p -> ClinicBackend.fail("500"));
		ZhensuoxiangActivity a = Robolectric.buildActivity(ZhensuoxiangActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZhensuoxiangActivity.class).putExtra("gson", clinic.toString())).setup().get();
		// settle lets the failing reviews request end before the dialog is checked.
		settle(ZhensuoxiangActivity.class);
		assertFalse(a.selectDialog.isShowing());
		// Reviews are restored so that, on the reload, only the doctors request answers with
		// non-JSON text.
		backend.register("judgeController.getClinicJuge", reviews);
		backend.register("doctorController.getListVague", p -> "garbage");
		a.findViewById(R.id.jiazai).performClick();
		settle(ZhensuoxiangActivity.class);
		assertFalse(a.selectDialog.isShowing());
	}

	/**
	 * Every test in this class starts from the same HOME location.
	 */
	static FindClinicActivity start() {
		return Robolectric.buildActivity(FindClinicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FindClinicActivity.class).putExtra("what", HOME + "-0")).setup().get();
	}

	/**
	 * -1 separates "no adapter yet" from an empty list, which gives 0.
	 */
	static int groups(ExpandableListView list) {
		return list.getExpandableListAdapter() == null ? -1 : list.getExpandableListAdapter().getGroupCount();
	}

	/**
	 * Returns "" with no adapter; two groups give, for example, "东岗中医馆,桥西中医馆".
	 */
	static String names(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
			s.append(i > 0 ? "," : "").append(((TextView) adapter.getGroupView(i, false, null, list).findViewById(R.id.text_clinicname)).getText());
		}
		return s.toString();
	}
}
