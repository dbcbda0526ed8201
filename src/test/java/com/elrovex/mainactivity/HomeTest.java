/*
 * Robolectric tests for HomeActivity, started the way the launcher starts it, against a scripted
 * backend. Each test seeds the shared preferences named "test" (login state) with remember, then
 * checks the tags, doctor list, banner, 更多 dialog, title-bar bell and bottom tabs through the
 * intents they start. islogin selects what happens at startup: 1 logs in again, 2 keeps only the
 * remembered number and password, and 0 ends the session. Other tests take the backend down,
 * replace its answers, or rebind a doctor row while a photo request is still in flight.
 */
package com.elrovex.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.ClinicBackend;

import com.android.volley.RequestQueue;
import com.elrovex.activity.zhaoyisheng.FinddoctorActivity;
import com.elrovex.activity.zhaoyisheng.YishengxiangActivity;
import com.elrovex.activity.zhenhou.WebviewActivity;
import com.elrovex.adapter.HomeAdapter;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.elrovex.info.Doctorsinfo;
import com.elrovex.yizhen.YizhenXiangActivity;
import com.example.jpushdemo.ExampleApplication;
import com.example.searchactivity.SousuoActivity;
import com.google.gson.Gson;

public class HomeTest extends ClinicTest {
	/** The Baidu stand-in's default position, as HomeActivity joins it. */
	private static final String PLACE = "河北省-石家庄市-裕华区-114.52-38.04";

	/** Starts the manifest's launcher the way the app starts. */
	private static HomeActivity launch() {
		// The launch intent is read from the package manager, so a manifest that names another
		// launcher fails this assert.
		Context c = RuntimeEnvironment.getApplication();
		Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
	}

	/**
	 * Writes the login state that a previous login would leave: number, password, user and family
	 * id "1", and islogin (1 auto-login, 2 remember only, 0 neither, as LoginTest shows).
	 */
	private static void remember(String name, String pwd, int islogin) {
		prefs("test").edit().putString("name", name).putString("pwd", pwd).putString("id", "1")
				.putString("familyId", "1").putInt("islogin", islogin).commit();
	}

	/**
	 * Clicks a view and returns the next started intent, after asserting which activity it
	 * targets; it fails if the click started nothing.
	 */
	private static Intent opened(HomeActivity home, int id, Class<?> screen) {
		home.findViewById(id).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Returns the drawable resource id of the title bar's right image, so tests can tell lingdang
	 * from lingdangyou.
	 */
	private static int bell(HomeActivity home) {
		return shadowOf(((ImageView) home.findViewById(R.id.image_right)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void homePageFromTheLauncher() {
		// islogin 1 makes the home page log in again with the stored number and password.
		remember("13912345678", "123456", 1);
		HomeActivity home = launch();
		settle(HomeActivity.class);

		// No "xt" count is stored under the number's preferences, so the plain bell is shown.
		assertEquals(R.drawable.lingdang, bell(home));
		// The position is also kept in the "address" preferences: the first field as sheng and the
		// last field, 38.04, as wei.
		assertEquals("河北省", prefs("address").getString("sheng", null));
		assertEquals("38.04", prefs("address").getString("wei", null));
		// Three signs fill the three tag slots in order.
		assertEquals("失眠 感冒 咳嗽", text(home, R.id.home_biaoqian1) + " " + text(home, R.id.home_biaoqian2) + " "
				+ text(home, R.id.home_biaoqian3));
		// A tag opens FinddoctorActivity with the position joined to the tag text by "-".
		assertEquals(PLACE + "-感冒", opened(home, R.id.home_biaoqian2, FinddoctorActivity.class).getStringExtra("what"));
		// The search bar (linear3) passes the position alone, with "which" set to "1".
		Intent search = opened(home, R.id.linear3, SousuoActivity.class);
		assertEquals(PLACE, search.getStringExtra("what"));
		assertEquals("1", search.getStringExtra("which"));

		// The recommended doctors, best rated first; a row opens the doctor's page with the doctor.
		ListView doctors = (ListView) home.findViewById(R.id.home_listview);
		// 4 doctors are recommended; row 0 is expected to be 李素梅, the best rated.
		assertEquals(4, doctors.getAdapter().getCount());
		// The row is built straight from the adapter, so the click works without any list layout.
		doctors.getAdapter().getView(0, null, doctors).findViewById(R.id.yishengtaio).performClick();
		Intent doctor = shadowOf(home).getNextStartedActivity();
		assertEquals(YishengxiangActivity.class.getName(), doctor.getComponent().getClassName());
		// The whole doctor object is passed as a Serializable under "list".
		assertEquals("李素梅", ((Doctorsinfo.DoctorInfo) doctor.getSerializableExtra("list")).getDoctorName());

		// The banner (seed: isLive "0" with a page, then "1"): the page, then the free clinic.
		ViewGroup pages = (ViewGroup) ((ViewGroup) home.findViewById(R.id.slideShowView)).getChildAt(0);
		// The pager's first child is the first banner page; the slideShowView's own first child is
		// the pager.
		pages.getChildAt(0).performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(backend.baseUrl() + "page/news1.html", page.getStringExtra("url"));
		// The second banner page has isLive "1", so it opens the free clinic screen instead of a
		// web page.
		pages.getChildAt(1).performClick();
		assertEquals(YizhenXiangActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// 更多: the categories, then the chosen one's signs.
		home.findViewById(R.id.relat_more).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog items are the category names, in the backend's order.
		assertEquals("[内科杂病, 妇儿疾病, 骨伤疼痛]", Arrays.toString(shadowOf(dialog).getItems()));
		// Item 1 is the second category, so id 2 and the name 妇儿疾病 are expected.
		shadowOf(dialog).clickOnItem(1);
		Intent more = shadowOf(home).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(2, more.getIntExtra("id", 0));
		assertEquals("妇儿疾病", more.getStringExtra("name"));
		assertEquals(PLACE, more.getStringExtra("what"));
	}

	@Test
	public void titleBarAndBottomBar() {
		remember("13912345678", "123456", 1);
		// An "xt" count of 2 under the number's own preferences switches the bell to lingdangyou.
		prefs("13912345678").edit().putInt("xt", 2).commit();
		HomeActivity home = launch();
		settle(HomeActivity.class);

		assertEquals(R.drawable.lingdangyou, bell(home));
		opened(home, R.id.image_right, XiaoxiCenterActivity.class);
		opened(home, R.id.image_left, ErweimaActivity.class);
		Intent found = opened(home, R.id.tab_found, FoundActivity.class);
		// The found tab reorders an existing FoundActivity to the front instead of starting a new
		// copy.
		assertTrue((found.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		opened(home, R.id.tab_personal, PersonalActivity.class);
	}

	@Test
	public void autoLoginRefreshesTheProfileOrEndsARefusedSession() {
		// A refresh with the right password fills nickname, gender and birthday into the "test"
		// preferences.
		remember("13912345678", "123456", 1);
		launch();
		settle(HomeActivity.class);
		assertEquals("李明", prefs("test").getString("nicname", null));
		assertEquals("男", prefs("test").getString("gen", null));
		assertEquals("1985-06-12", prefs("test").getString("bir", null));
		assertEquals("1", prefs("test").getString("id", null));

		// The stored password no longer matches, so the refused login clears every key in "test".
		remember("13912345678", "changed", 1);
		launch();
		settle(HomeActivity.class);
		assertTrue(prefs("test").getAll().isEmpty());
	}

	@Test
	public void withoutAutoLoginTheSessionEndsAtStart() {
		// 2: remember password only; the login screen gets the number and password back.
		remember("13912345678", "123456", 2);
		// With islogin 2, startup copies the number and password to name1 and pwd1 for the login
		// screen.
		HomeActivity home = launch();
		assertEquals("13912345678", prefs("test").getString("name1", null));
		assertEquals("123456", prefs("test").getString("pwd1", null));
		// name is blanked, not removed, so it reads "" and not null.
		assertEquals("", prefs("test").getString("name", null));
		opened(home, R.id.image_left, LoginActivity.class);
		settle(HomeActivity.class);

		// With islogin 0, startup clears the "test" preferences completely, and the bell opens the
		// login screen.
		remember("13912345678", "123456", 0);
		home = launch();
		assertTrue(prefs("test").getAll().isEmpty());
		opened(home, R.id.image_right, LoginActivity.class);
		settle(HomeActivity.class);
	}

	@Test
	public void backendDownShowsThePanelAndReloadKeepsTheRememberedLogin() {
		// The session holds no number or password, but name1 and pwd1 keep a remembered login.
		remember("", "", 2);
		prefs("test").edit().putString("name1", "13912345678").putString("pwd1", "123456").commit();
		backend.down = true;
		HomeActivity home = launch();
		settle(HomeActivity.class);
		View panel = home.findViewById(R.id.relatwifi);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The panel's settings button (shezhi) opens the system wireless settings.
		home.findViewById(R.id.shezhi).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

		backend.down = false;
		// After the backend comes back, the reload button (jiazai) hides the panel and loads tags
		// and categories.
		home.findViewById(R.id.jiazai).performClick();
		settle(HomeActivity.class);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("失眠", text(home, R.id.home_biaoqian1));
		// Reloading must not touch the remembered login in name1.
		assertEquals("13912345678", prefs("test").getString("name1", null));
		home.findViewById(R.id.relat_more).performClick();
		// The categories loaded by the reload make 更多 show all 3 of them.
		assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

		// Down again: a retry shows the panel, not the answers from before.
		backend.down = true;
		// A retry that fails must show the panel again, even though tags and categories loaded
		// before.
		home.findViewById(R.id.jiazai).performClick();
		settle(HomeActivity.class);
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	@Test
	public void reloadKeepsASessionWithNoStoredPassword() {
		// The activity is built without the launcher intent and no login is stored, so the first
		// load runs with no session.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		settle(HomeActivity.class);
		// A login without remember, meanwhile: the login screen keeps no password.
		remember("13912345678", "", 0);
		// The lifecycle is walked through pause to resume, as when the user comes back from the
		// login screen.
		c.pause().stop().restart().start().resume();
		c.get().findViewById(R.id.jiazai).performClick();
		settle(HomeActivity.class);
		// The reload keeps the session's number even though no password is stored.
		assertEquals("13912345678", prefs("test").getString("name", ""));
	}

	@Test
	public void aRecycledRowTakesNoLatePhoto() {
		HomeActivity home = launch();
		settle(HomeActivity.class);
		// nanoTime makes the photo path unique, so no earlier request or cache can answer it.
		String photo = "upload/late" + System.nanoTime() + ".png";
		backend.table("doctors").get(0).put("picPhoto", photo);
		// Copies the home page's first doctor as JSON and replaces its picPhoto with the unique
		// path.
		String json = new Gson().toJson(home.doctors.get(0)).replaceAll("\"picPhoto\":\"[^\"]*\"", "\"picPhoto\":\"" + photo + "\"");
		// The second doctor is the same JSON with the path replaced by null, so only the first
		// doctor ever asks for that photo.
		HomeAdapter adapter = new HomeAdapter(home, Arrays.asList(new Gson().fromJson(json, Doctorsinfo.DoctorInfo.class),
				new Gson().fromJson(json.replace("\"" + photo + "\"", "null"), Doctorsinfo.DoctorInfo.class)));
		// A one-element array lets the lambda set the flag, since a lambda can only capture
		// effectively final locals.
		boolean[] loaded = { false };
		// The flag goes up when the request for the unique photo finishes on the app's Volley
		// queue, whatever its result.
		RequestQueue.RequestFinishedListener<Object> done = r -> loaded[0] |= r.getUrl().endsWith(photo);
		ExampleApplication.getHttpQueue().addRequestFinishedListener(done);
		ListView list = (ListView) home.findViewById(R.id.home_listview);
		// The first doctor's photo is still on its way when the row is reused for the second.
		View row = adapter.getView(0, null, list);
		// The row is rebound to the doctor with no photo before the first doctor's photo has
		// arrived.
		adapter.getView(1, row, list);
		waitFor(() -> loaded[0]);
		// Runs the main looper 200 ms more, so a result posted after the request finished is
		// applied before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ExampleApplication.getHttpQueue().removeRequestFinishedListener(done);
		// The reused row must still show the placeholder, not the first doctor's late photo.
		assertEquals(R.drawable.morentupian,
				shadowOf(((ImageView) row.findViewById(R.id.doctor_touxiang)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void twoTagsAndLinksWithHttpsOrCapitals() {
		// Both banners are copies of seed row 0 with only the url changed, so they differ in
		// nothing else.
		Map<String, Object> https = new HashMap<String, Object>(backend.table("banners").get(0));
		https.put("url", "https://example.org/Page.html");
		Map<String, Object> bare = new HashMap<String, Object>(https);
		bare.put("url", "example.org/News/Today.html");
		backend.register("hotController.getAll", p -> ClinicBackend.ok(Arrays.asList(https, bare)));
		// Only the first two signs are returned, so the third tag slot has nothing to show.
		backend.register("elementController.getSigns", p -> ClinicBackend.ok(backend.table("signs").subList(0, 2)));
		HomeActivity home = launch();
		settle(HomeActivity.class);
		assertEquals("感冒 咳嗽", text(home, R.id.home_biaoqian1) + " " + text(home, R.id.home_biaoqian2));
		// The empty third slot is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.home_biaoqian3).getVisibility());
		ViewGroup pages = (ViewGroup) ((ViewGroup) home.findViewById(R.id.slideShowView)).getChildAt(0);
		pages.getChildAt(0).performClick();
		assertEquals("https://example.org/Page.html", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
		pages.getChildAt(1).performClick();
		assertEquals("http://example.org/News/Today.html", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void failedAnswersCloseTheDialog() {
		// The doctor list gets a failure code, the categories get text that is not JSON, and the
		// banners get an empty ok answer.
		backend.register("doctorController.getList", p -> ClinicBackend.fail("500"));
		backend.register("goodAtTypeController.getAllGoodAtTypes", p -> "garbage");
		backend.register("hotController.getAll", p -> ClinicBackend.ok(null));
		HomeActivity home = launch();
		settle(HomeActivity.class);
		// The waiting dialog must be closed even when every answer fails.
		assertFalse(home.selectDialog.isShowing());
		// No categories: 更多 offers none.
		home.findViewById(R.id.relat_more).performClick();
		// With no categories loaded, 更多 opens no dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
