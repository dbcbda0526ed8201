/*
 * Robolectric tests for LoginActivity: which login state each checkbox choice writes to the "test"
 * preferences, and the lockout after failed logins. The login helper builds a new activity each
 * time, fills the number and password, clicks the given boxes and then the login button. Failed
 * attempts are counted in preferences named after the number, under "number" and "time".
 */
package com.elrovex.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ClinicTest {

	/**
	 * boxes are the view ids of the checkboxes to click; with none given, both stay unchecked.
	 */
	private static LoginActivity login(String phone, String pwd, int... boxes) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.tele_phone_denglu)).setText(phone);
		((EditText) a.findViewById(R.id.password_denglu)).setText(pwd);
		for (int box : boxes) {
			a.findViewById(box).performClick();
		}
		// The login button is clicked last, after every box is set.
		a.findViewById(R.id.denglu_denglu).performClick();
		return a;
	}

	@Test
	public void logsInWithAutoLoginAndFillsTheProfile() {
		LoginActivity a = login("13912345678", "123456", R.id.check1);
		SharedPreferences test = prefs("test");
		// gen is written last, once the profile has loaded after the login, so waiting on it means
		// the whole login has finished.
		waitFor(() -> test.getString("gen", null) != null);
		assertTrue(a.isFinishing());
		assertEquals("13912345678", test.getString("name", ""));
		assertEquals("123456", test.getString("pwd", ""));
		assertEquals("1", test.getString("id", ""));
		assertEquals("1", test.getString("familyId", ""));
		assertEquals(1, test.getInt("islogin", -1));
		assertEquals("李明", test.getString("nicname", ""));
		assertEquals("1985-06-12", test.getString("bir", ""));
		assertEquals("男", test.getString("gen", ""));
	}

	@Test
	public void rememberAloneGivesTwoAndNoBoxGivesZero() {
		// The check box alone gives islogin 2; check1 gives 1.
		login("13887654321", "654321", R.id.check);
		waitFor(() -> prefs("test").getInt("islogin", -1) == 2);
		prefs("test").edit().clear().commit();
		// With no box ticked, islogin is 0 and no password is stored, so the login is detected by
		// the id instead.
		login("13887654321", "654321");
		waitFor(() -> prefs("test").getString("id", "").equals("2"));
		assertEquals(0, prefs("test").getInt("islogin", -1));
		assertEquals("", prefs("test").getString("pwd", ""));
	}

	@Test
	public void fiveFailuresLockTheNumberForAnHourEachTime() {
		// An empty number is refused on the spot with a toast.
		login("", "123456");
		assertEquals("请输入账号或密码", ShadowToast.getTextOfLatestToast());
		for (int round = 0; round < 2; round++) {
			// left counts down 4, 3, 2, 1: each wrong password says how many tries are left.
			for (int left = 4; left > 0; left--) {
				String text = "账户名或密码不正确，您还可以再试" + left + "次";
				login("13912345678", "wrong");
				waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
			}
			// The fifth wrong password locks the number.
			login("13912345678", "wrong");
			waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("由于您连续5次输错"));
			// Locked: even the right password is not sent.
			LoginActivity a = login("13912345678", "123456");
			// While locked, even the right password gets the lock toast and the activity keeps
			// running.
			assertEquals("账号锁定中，请于60分钟后再次登录", ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
			// The hour passes.
			SharedPreferences count = prefs("13912345678");
			// Moves the lock time back 3601000 ms, one hour and one second, so the next attempt
			// finds the lock expired.
			count.edit().putLong("time", System.currentTimeMillis() - 3601000).commit();
		}
		// A login in between starts the count again.
		login("13912345678", "wrong");
		// After the lock expires, one wrong password counts as 1 and not 6.
		waitFor(() -> prefs("13912345678").getInt("number", 0) == 1);
		login("13912345678", "123456");
		waitFor(() -> prefs("test").getString("id", "").equals("1"));
		// A successful login resets the stored count to 0.
		assertEquals(0, prefs("13912345678").getInt("number", -1));
	}

	@Test
	public void aFailedRequestCountsNoWrongPassword() {
		// One wrong password sets the count to 1 before the backend goes down.
		LoginActivity a = login("13912345678", "wrong");
		waitFor(() -> prefs("13912345678").getInt("number", 0) == 1);
		backend.down = true;
		// The password field still holds "wrong", so only the failed request can keep the count
		// from rising.
		a.findViewById(R.id.denglu_denglu).performClick();
		settle(LoginActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.relatwifi).getVisibility());
		// A failed request shows the retry panel and leaves the count at 1.
		assertEquals(1, prefs("13912345678").getInt("number", 0));
	}
}
