/*
 * Tests the settings screen reached from the personal centre's right header button, under
 * Robolectric against the base class's backend. The push checkbox is stored as the is flag in the
 * boolean preferences and controls the push client, and other rows open the about page, the terms
 * page and the password screen. The password screen saves the new password and sends the user to
 * login, while logout finishes settings and clears the login preferences the centre reads on
 * resume. The update check either offers a newer version and starts its install, or reports that
 * the app is current.
 */
package com.elrovex.mainactivity;

import static com.elrovex.mainactivity.PersonalTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.example.jpushdemo.MyReceiverTest;
import com.example.searchactivity.FuwuActivity;
import com.example.searchactivity.GuanyuActivity;

public class ShezhiTest extends ClinicTest {

	/**
	 * Opens the password screen from settings, types the old password and the same new one into
	 * both new-password fields, submits and returns the screen so the caller can wait on its
	 * outcome.
	 */
	static WangjiActivity2 changePassword(ShezhiActivity s, String old, String pwd) {
		s.findViewById(R.id.xiugaimima).performClick();
		WangjiActivity2 w = open(s, WangjiActivity2.class);
		((EditText) w.findViewById(R.id.jiumima)).setText(old);
		((EditText) w.findViewById(R.id.ed2)).setText(pwd);
		((EditText) w.findViewById(R.id.ed1)).setText(pwd);
		w.findViewById(R.id.button).performClick();
		return w;
	}

	@Test
	public void settingsRowsFromTheCentre() throws Exception {
		login(1);
		ActivityController<PersonalActivity> c = Robolectric.buildActivity(PersonalActivity.class).setup();
		c.get().findViewById(R.id.image_right).performClick();
		ShezhiActivity s = open(c.get(), ShezhiActivity.class);

		CheckBox push = (CheckBox) s.findViewById(R.id.tuisong);
		// The box starts checked while the stored flag is unset.
		assertTrue(push.isChecked());
		push.performClick();
		// Unchecking stores true, so the is flag is set when the box is unchecked.
		assertTrue(prefs("boolean").getBoolean("is", false));
		// The next start of the app: the push client comes up running, and Home stops it.
		JPushInterface.resumePush(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(HomeActivity.class).setup();
		MyReceiverTest.push("预约提醒+T+2026-12-21 09:00", "明天上午九点就诊", null);
		// A push delivered after Home stopped the client shows no notification under that id.
		assertNull(MyReceiverTest.shown(11111115));
		push.performClick();
		// Checking the box again stores false.
		assertFalse(prefs("boolean").getBoolean("is", true));

		s.findViewById(R.id.guanyuwomen).performClick();
		assertEquals("For Android V1.0 ", text(open(s, GuanyuActivity.class), R.id.versionName));
		s.findViewById(R.id.tiaokuan).performClick();
		open(s, FuwuActivity.class);

		WangjiActivity2 w = changePassword(s, "123456", "111111");
		waitFor(w::isFinishing);
		assertEquals("111111", backend.find("users", "id", 1).get("pwd"));
		// After the password change, the password screen starts the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());

		// Logs in again so that logout has stored values to clear.
		login(1);
		s.findViewById(R.id.tuichu).performClick();
		assertTrue(s.isFinishing());
		assertEquals("", prefs("test").getString("name", ""));
		c.pause().resume();
		// The resumed centre shows the logged-out header, with zero counts and hidden details.
		assertEquals("0", text(c.get(), R.id.text_guanzhu1));
		assertEquals(android.view.View.INVISIBLE, c.get().findViewById(R.id.xiangxixinxi).getVisibility());
	}

	@Test
	public void updateCheckInstallsANewerVersionOnlyAndTheOldPasswordIsChecked() throws Exception {
		login(1);
		ShezhiActivity s = Robolectric.buildActivity(ShezhiActivity.class).setup().get();
		s.findViewById(R.id.gengxin).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The backend's versions table offers a newer version, and the alert title names it.
		assertEquals("发现新版本 V1.1", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// The lambda cannot assign a local variable, so the started intent is caught in a
		// one-element array for the checks below.
		waitFor(() -> (install[0] = shadowOf(s).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		// The install is a view intent for an APK file, whose path ends with the downloaded file's
		// name, and settings finishes after starting it.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(install[0].getData().getPath().endsWith("clinic.apk"));
		assertTrue(s.isFinishing());

		// Setting the stored versionCode to 1 means the next check finds nothing newer and only
		// shows the current-version toast.
		backend.table("versions").get(0).put("versionCode", 1);
		ShezhiActivity s2 = Robolectric.buildActivity(ShezhiActivity.class).setup().get();
		s2.findViewById(R.id.gengxin).performClick();
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		changePassword(s2, "000000", "111111");
		waitFor(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// With a wrong old password, the stored password keeps its earlier value.
		assertEquals("123456", backend.find("users", "id", 1).get("pwd"));
	}
}
