/*
 * Robolectric tests of the doctor detail screen YishengxiangActivity, plus the two helpers, start
 * and doctor, that the package's other doctor tests import statically. doctor asks the backend for
 * a doctor through the same HTTP request as UrlCommon.YISHENGJIESHAO and deserialises its "data"
 * object with Gson. Each screen therefore gets the same DoctorInfo that a doctor list would pass
 * to it. The tests check follow and unfollow, consulting and booking, behaviour when logged out,
 * the retry panel and a failed detail load, reading results from the views, toasts, started
 * intents and backend tables.
 */
package com.elrovex.activity.zhaoyisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.ClinicBackend;

import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.http.HttpRequest;
import com.elrovex.info.Doctorsinfo;
import com.elrovex.mainactivity.LoginActivity;
import com.elrovex.wenyisheng.AskDoctorActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

public class YishengxiangTest extends ClinicTest {

	/** A doctor's row: header, follow then unfollow, ask, phone consult, book. */
	@Test
	public void doctorPage() {
		login(3);
		YishengxiangActivity a = start(YishengxiangActivity.class, "list", doctor(1)).get();
		TextView fans = (TextView) a.findViewById(R.id.fensi);
		assertEquals("张仲和", ((TextView) a.findViewById(R.id.text_linchuang)).getText().toString());
		assertEquals("裕华中医馆\n长安中医馆", ((TextView) a.findViewById(R.id.text_suozai)).getText().toString());
		settle(YishengxiangActivity.class);
		// The fan count is read only after settle, once the follow state has loaded. Following
		// raises it from 2 to 3, and unfollowing lowers it back to 2 and deletes the user's
		// follows row.
		assertEquals("2", fans.getText().toString());
		a.findViewById(R.id.ImageView01).performClick();
		waitFor(() -> fans.getText().toString().equals("3"));
		assertEquals("关注大师成功", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.ImageView01).performClick();
		waitFor(() -> fans.getText().toString().equals("2"));
		assertEquals("已取消大师关注", ShadowToast.getTextOfLatestToast());
		assertNull(backend.find("follows", "userId", 3));

		a.findViewById(R.id.lll1).performClick();
		assertEquals(AskDoctorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.lll2).performClick();
		// The phone button dials the doctor's number and also records a consult in the backend
		// with the contents "电话咨询".
		assertEquals("tel:0311-86001001", shadowOf(a).getNextStartedActivity().getDataString());
		waitFor(() -> backend.find("consults", "userId", 3) != null);
		assertEquals("电话咨询", backend.find("consults", "userId", 3).get("contents"));
		a.findViewById(R.id.lll3).performClick();
		Intent book = shadowOf(a).getNextStartedActivity();
		assertEquals(MyyuyueActivity.class.getName(), book.getComponent().getClassName());
		// Booking passes the doctor to MyyuyueActivity under "doctor" rather than "list".
		assertEquals(1, ((Doctorsinfo.DoctorInfo) book.getSerializableExtra("doctor")).getDoctorId());
	}

	/** Logged out, follow, ask, phone and book open the login; logged in, a closed booking is refused. */
	@Test
	public void loggedOutAndClosedBooking() {
		ActivityController<YishengxiangActivity> c = start(YishengxiangActivity.class, "list", doctor(3));
		YishengxiangActivity a = c.get();
		for (int id : new int[] { R.id.ImageView01, R.id.lll1, R.id.lll2, R.id.lll3 }) {
			a.findViewById(id).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass checks only the
			// login opened by its own tap.
			assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		login(1);
		// Pausing and resuming makes the already open screen reload with the new login, before
		// doctor 3's closed booking is tried.
		c.pause().resume();
		settle(YishengxiangActivity.class);
		a.findViewById(R.id.lll3).performClick();
		assertEquals("此大师没有开放预约", ShadowToast.getTextOfLatestToast());
		// The refusal starts nothing, and since every earlier intent was already taken, the queue
		// is empty.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** The network panel's retry on each doctor page keeps the user's follow. */
	@Test
	public void retryKeepsFollow() {
		login(1);
		Doctorsinfo.DoctorInfo d = doctor(1);
		for (Class<? extends Activity> screen : Arrays.asList(YishengxiangActivity.class, YishengJieshaoActivity.class,
				YishengpingActivity.class, ZhenxinActivity.class, ZuixinActivity.class)) {
			Activity a = start(screen, "list", d).get();
			settle(screen);
			// jiazai is the network panel's retry. After each reload, follow row 1 must still
			// exist, and the screen's simple name labels any failure.
			a.findViewById(R.id.jiazai).performClick();
			settle(screen);
			assertNotNull(screen.getSimpleName(), backend.find("follows", "id", 1));
		}
	}

	/** The intro's details answered with an error code: the dialog closes on the network panel, which the phone tap shows too. */
	@Test
	public void introDetailsFailed() {
		login(1);
		Doctorsinfo.DoctorInfo d = doctor(1);
		backend.register("doctorController.getDoctor", p -> ClinicBackend.fail("500"));
		YishengJieshaoActivity a = start(YishengJieshaoActivity.class, "list", d).get();
		settle(YishengJieshaoActivity.class);
		assertFalse(a.selectDialog.isShowing());
		a.findViewById(R.id.lll2).performClick();
		// With the details failed, the phone tap starts no dial intent and shows the network panel
		// instead.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(View.VISIBLE, a.findViewById(R.id.relatwifi).getVisibility());
	}

	/**
	 * setup() takes the activity through create, start and resume. The controller is returned so
	 * that callers can pause and resume it later.
	 */
	static <T extends Activity> ActivityController<T> start(Class<T> screen, String key, java.io.Serializable value) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value)).setup();
	}

	/** The doctor as the doctor lists hand him on (the row of YISHENGJIESHAO has the same fields). */
	static Doctorsinfo.DoctorInfo doctor(int id) {
		try {
			String json = HttpRequest.httprequest(UrlCommon.YISHENGJIESHAO, Arrays.asList(new BasicNameValuePair("id", "" + id)));
			return new Gson().fromJson(JsonParser.parseString(json).getAsJsonObject().get("data"), Doctorsinfo.DoctorInfo.class);
		} catch (Exception e) {
			// Any failure of the request or of the parsing is turned into an AssertionError, so
			// the calling test fails without declaring checked exceptions.
			throw new AssertionError(e);
		}
	}
}
