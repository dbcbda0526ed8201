/*
 * Robolectric tests of FinddoctorActivity, the doctor list with search and filters, and of the
 * screens it opens for a result: SousuoActivity, MoreActivity and ShengfenActivity. Each test
 * starts the activity with a "what" extra made of HOME plus a trailing part. A result screen is
 * built from the intent FinddoctorActivity asked with, used, and passed to back() together with
 * that request. The reloaded list is then read back through names() as comma-joined doctor names.
 * Filters picked on the ExpandTabView tabs combine with one another and with the province, and
 * each new pick reloads the list from page 1.
 */
package com.elrovex.activity.zhaoyisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.ClinicBackend;

import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.elrovex.common.ShengfenActivity;
import com.elrovex.info.Doctorsinfo;
import com.elrovex.mainactivity.MoreActivity;
import com.elrovex.publicy.ExpandTabView;
import com.elrovex.view.FlowLayout;
import com.example.searchactivity.SousuoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class FinddoctorTest extends ClinicTest {

	/**
	 * The location prefix of the "what" extra. Tests append "-0" or "-" plus a search word, and
	 * the search screen is asked with HOME alone.
	 */
	static final String HOME = "河北省-石家庄市-裕华区-114.52-38.04";

	/** Home's 找医生: five doctors a page, the next on pulling up; a search narrows them; a row opens the doctor. */
	@Test
	public void findADoctor() {
		// The search history is stored as one dash-separated string. The screen shows "感冒" at
		// position 1, and after a search the new word goes first, giving "颈椎-失眠-感冒-…".
		prefs("count").edit().putString("lishijilu", "失眠-感冒--------").commit();
		FinddoctorActivity a = start(HOME + "-0");
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview_yisheng)).getRefreshableView();
		// A page holds five doctors, so the first pull-up brings the single remaining doctor and
		// the count becomes six.
		waitFor(() -> count(list) == 5);
		assertEquals("张仲和", names(list).split(",")[0]);
		pull((PullToRefreshListView) a.findViewById(R.id.listview_yisheng));
		waitFor(() -> count(list) == 6);

		a.findViewById(R.id.linear3).performClick();
		// Tapping the search box starts the search screen for a result, and its intent carries
		// HOME under "what".
		ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(HOME, ask.intent.getStringExtra("what"));
		SousuoActivity search = Robolectric.buildActivity(SousuoActivity.class, ask.intent).setup().get();
		FlowLayout hot = (FlowLayout) search.findViewById(R.id.flowlayout);
		waitFor(() -> hot.getChildCount() > 0);
		assertEquals("失眠", ((TextView) hot.getChildAt(0)).getText().toString());
		ListView history = (ListView) search.findViewById(R.id.lishi_listview);
		assertEquals("感冒", ((TextView) history.getAdapter().getView(1, null, history).findViewById(R.id.souli)).getText().toString());
		((EditText) search.findViewById(R.id.sousuo)).setText("颈椎");
		search.findViewById(R.id.kaishisou).performClick();
		assertTrue(prefs("count").getString("lishijilu", "").startsWith("颈椎-失眠-感冒-"));
		back(a, ask, search);

		// The returned word "颈椎" reloads the list to the one matching doctor, fills the search
		// field, and is logged in the searches table under the key "kyeWord".
		waitFor(() -> names(list).equals("周建华"));
		assertEquals("颈椎", ((TextView) a.findViewById(R.id.search)).getText().toString());
		assertEquals("颈椎", backend.find("searches", "kyeWord", "颈椎").get("kyeWord"));
		// Position 1 is that doctor's row because the list's header views come first, which
		// names() also skips.
		list.getAdapter().getView(1, null, list).findViewById(R.id.yishengtaio).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(YishengxiangActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("周建华", ((Doctorsinfo.DoctorInfo) next.getSerializableExtra("list")).getDoctorName());
	}

	/** The search screen: a hot-keyword answer that is not JSON shows the retry panel. */
	@Test
	public void searchWithABrokenAnswer() {
		// The hot-keyword request answers text that is not JSON, so parsing fails and the screen
		// must fall back to its retry panel instead of crashing.
		backend.register("userLogController.getSearch", p -> "garbage");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SousuoActivity.class).putExtra("what", HOME).putExtra("which", "1");
		SousuoActivity search = Robolectric.buildActivity(SousuoActivity.class, intent).setup().get();
		settle(SousuoActivity.class);
		assertEquals(View.VISIBLE, search.findViewById(R.id.relatwifi).getVisibility());
	}

	/** 更多: a speciality type, then MoreActivity's A–Z list of its signs; the chosen sign comes back as the search. */
	@Test
	public void signFromMore() {
		FinddoctorActivity a = start(HOME + "-0");
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview_yisheng)).getRefreshableView();
		settle(FinddoctorActivity.class);
		assertEquals(5, count(list));
		a.findViewById(R.id.image_gengduo).performClick();
		// Item 1 of the speciality dialog is "妇儿疾病", which is passed to MoreActivity as "name".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("妇儿疾病", ask.intent.getStringExtra("name"));
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, ask.intent).setup().get();
		ListView signs = (ListView) more.findViewById(R.id.section_list_view);
		waitFor(() -> signs.getAdapter() != null);
		// The sectioned list mixes rows that lack example_text_view, so a null text is skipped and
		// only the "湿疹" row is clicked.
		for (int i = 0; i < signs.getAdapter().getCount(); i++) {
			View row = signs.getAdapter().getView(i, null, signs);
			TextView text = (TextView) row.findViewById(R.id.example_text_view);
			if (text != null && text.getText().toString().equals("湿疹")) {
				signs.performItemClick(row, i, i);
			}
		}
		back(a, ask, more);
		waitFor(() -> names(list).equals("陈立,刘敏"));
		assertEquals("湿疹", ((TextView) a.findViewById(R.id.search)).getText().toString());
	}

	/** A hot tag's search, cleared; region, department and years narrow the list from page 1; 全部 lifts a filter; another province has none. */
	@Test
	public void filtersAndProvince() {
		// The trailing "失眠" starts the list already searched, which gives three doctors, and
		// eliminate clears that search back to the full first page of five.
		FinddoctorActivity a = start(HOME + "-失眠");
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview_yisheng)).getRefreshableView();
		ExpandTabView tabs = (ExpandTabView) a.findViewById(R.id.expandtab_view);
		waitFor(() -> names(list).equals("张仲和,李素梅,赵文清"));
		a.findViewById(R.id.eliminate).performClick();
		settle(FinddoctorActivity.class);
		assertEquals(5, count(list));
		pick(tabs, 0, R.id.listView2, "裕华区");
		// The filters stack. 裕华区 gives four doctors, adding 中医妇科 gives one, 全部 lifts the
		// department and gives four again, 20年以上 gives two, and switching to 长安区 with the years
		// filter kept gives one.
		waitFor(() -> names(list).equals("张仲和,李素梅,周建华,陈立"));
		assertEquals("裕华区", tabs.getTitle(0));
		pick(tabs, 1, R.id.listView, "中医妇科");
		waitFor(() -> names(list).equals("李素梅"));
		pick(tabs, 1, R.id.listView, "全部");
		waitFor(() -> count(list) == 4);
		pick(tabs, 2, R.id.listView, "20年以上");
		waitFor(() -> names(list).equals("张仲和,李素梅"));
		pick(tabs, 0, R.id.listView2, "长安区");
		waitFor(() -> names(list).equals("张仲和"));

		a.findViewById(R.id.image_right1).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		ShengfenActivity sheng = Robolectric.buildActivity(ShengfenActivity.class, ask.intent).setup().get();
		ViewGroup provinces = (ViewGroup) sheng.findViewById(R.id.flowlayout);
		// Child 1 of the province layout is 山东省, as the switch label asserted below shows.
		provinces.getChildAt(1).performClick();
		back(a, ask, sheng);
		settle(FinddoctorActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tishixinx).getVisibility());
		assertEquals(0, count(list));
		assertEquals("切换[山东省]", ((TextView) a.findViewById(R.id.image_right1)).getText().toString());
		// A province change resets the years tab title to "道行" and leaves an empty list with the
		// prompt tishixinx shown.
		assertEquals("道行", tabs.getTitle(2));
		pick(tabs, 0, R.id.listView2, "历下区");
		// Picking a district of the new province still yields no doctors, and the waitFor also
		// checks that the tab takes the chosen title.
		waitFor(() -> count(list) == 0 && tabs.getTitle(0).equals("历下区"));
	}

	/** Two filters picked before the first's load answers: the later one's doctors are shown. */
	@Test
	public void overlappingLoads() throws InterruptedException {
		FinddoctorActivity a = start(HOME + "-0");
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview_yisheng)).getRefreshableView();
		ExpandTabView tabs = (ExpandTabView) a.findViewById(R.id.expandtab_view);
		settle(FinddoctorActivity.class);
		// Both picks happen before either load is let finish. The expected pair is the result of
		// 裕华区 together with 20年以上, so a late answer to the first pick must not overwrite it.
		pick(tabs, 0, R.id.listView2, "裕华区");
		pick(tabs, 2, R.id.listView, "20年以上");
		endWorkers();
		settle(FinddoctorActivity.class);
		assertEquals("张仲和,李素梅", names(list));
	}

	/** The doctor list answers an error code and the types no JSON: the waiting dialog closes; 更多 offers no type. */
	@Test
	public void failedLoads() {
		backend.register("doctorController.getListVagueEx", p -> ClinicBackend.fail("500"));
		backend.register("goodAtTypeController.getAllGoodAtTypes", p -> "garbage");
		FinddoctorActivity a = start(HOME + "-0");
		settle(FinddoctorActivity.class);
		// The failed list load must still dismiss the waiting dialog.
		assertFalse(a.selectDialog.isShowing());
		a.findViewById(R.id.image_gengduo).performClick();
		// When the types answer is not JSON, 更多 still opens its dialog, just with no type to
		// choose.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/**
	 * Builds and fully sets up FinddoctorActivity with the given "what" extra.
	 */
	static FinddoctorActivity start(String what) {
		return Robolectric.buildActivity(FinddoctorActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FinddoctorActivity.class).putExtra("what", what)).setup().get();
	}

	/**
	 * Reads the doctor names of the loaded rows, joined by commas. Positions are shifted by the
	 * header view count so that headers are never read, and an empty list gives "".
	 */
	static String names(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < count(list); i++) {
			View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
			s.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.text_doctorname)).getText());
		}
		return s.toString();
	}
}
