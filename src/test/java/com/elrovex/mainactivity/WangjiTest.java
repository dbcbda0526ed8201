/*
 * Drives the password-recovery screens end to end under Robolectric. The number typed on the login
 * screen is carried into WangjiActivity, and a texted code from the fixture unlocks
 * WangjiActivity2. The new password is then checked in the backend and by a fresh login. Each
 * screen is built from the intent the previous one started, so the order of clicks inside a test
 * matters. Other cases cover an unregistered number, a failed check, a wrong or mismatched code,
 * and a screen left before its check returns.
 */
package com.elrovex.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WangjiTest extends ClinicTest {

	/**
	 * Replaces the whole text of the view with that id; the cast fails if that view is not an
	 * EditText.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void resetsTheForgottenPasswordWithTheTextedCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.tele_phone_denglu, "13887654321");
		login.findViewById(R.id.wangjimima_textview).performClick();
		// getNextStartedActivity removes the intent it returns, so each started screen can be read
		// only once.
		Intent toWangji = shadowOf(login).getNextStartedActivity();
		WangjiActivity w = Robolectric.buildActivity(WangjiActivity.class, toWangji).setup().get();
		assertEquals("13887654321", text(w, R.id.shurushouji));
		w.findViewById(R.id.huodeyan).performClick();
		// The code must be requested first, by the click above, and is then read back from the
		// fixture for this same number.
		type(w, R.id.yanzhengma, smsCode("13887654321"));
		w.findViewById(R.id.next).performClick();
		Intent toNew = shadowOf(w).getNextStartedActivity();
		assertEquals("13887654321", toNew.getStringExtra("phone"));

		WangjiActivity2 w2 = Robolectric.buildActivity(WangjiActivity2.class, toNew).setup().get();
		// When the screen is reached with a phone extra, it hides the old-password field, so only
		// the two new-password fields are filled.
		assertEquals(View.GONE, w2.findViewById(R.id.jiumima).getVisibility());
		type(w2, R.id.ed2, "newpw9");
		type(w2, R.id.ed1, "newpw9");
		w2.findViewById(R.id.button).performClick();
		waitFor(w2::isFinishing);
		// Row id 2 is the user the backend fixture holds for this number; its pwd must now equal
		// the typed value.
		assertEquals("newpw9", backend.find("users", "id", 2).get("pwd"));

		// The login screen it opens holds the number: the old password is refused, the new one logs in.
		Intent toLogin = shadowOf(w2).getNextStartedActivity();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		assertEquals("13887654321", text(again, R.id.tele_phone_denglu));
		type(again, R.id.password_denglu, "654321");
		again.findViewById(R.id.denglu_denglu).performClick();
		// The refusal says four tries remain, so this first wrong try already counts against the
		// limit.
		waitFor(() -> "账户名或密码不正确，您还可以再试4次".equals(ShadowToast.getTextOfLatestToast()));
		type(again, R.id.password_denglu, "newpw9");
		again.findViewById(R.id.denglu_denglu).performClick();
		// A successful login writes id 2 into the test preferences, which is how success is
		// detected here.
		waitFor(() -> prefs("test").getString("id", "").equals("2"));
	}

	@Test
	public void refusesAnUnregisteredNumberAndAWrongCode() {
		Intent intent = new Intent().putExtra("haoma", "13700003333");
		WangjiActivity w = Robolectric.buildActivity(WangjiActivity.class, intent).setup().get();
		// An incoming haoma extra starts the registration check at once; the dialog appears only
		// when its answer arrives.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("该账号尚未注册"));
		// A check that fails does not give the last answer again.
		backend.down = true;
		type(w, R.id.shurushouji, "13700005555");
		settle(WangjiActivity.class);
		// With the backend down the check for the new number fails; assertSame shows no fresh
		// dialog was built from the earlier answer.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		backend.down = false;

		type(w, R.id.shurushouji, "13912345678");
		w.findViewById(R.id.huodeyan).performClick();
		String code = smsCode("13912345678");
		// Adds one to the first digit modulo 10 so the code always differs: 4821 becomes 5821, and
		// 9821 becomes 0821.
		type(w, R.id.yanzhengma, (code.charAt(0) - '0' + 1) % 10 + code.substring(1));
		w.findViewById(R.id.next).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(w).getNextStartedActivity());
		// The code holds only for the number it was sent to.
		type(w, R.id.shurushouji, "13887654321");
		type(w, R.id.yanzhengma, code);
		w.findViewById(R.id.next).performClick();
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void takesA19NumberAndShowsNoDialogAfterLeaving() {
		WangjiActivity w = Robolectric.buildActivity(WangjiActivity.class).setup().get();
		type(w, R.id.shurushouji, "19900003333");
		w.findViewById(R.id.huodeyan).performClick();
		// The screen is left through the left image before the check returns; settle lets the
		// pending work end, and no dialog may appear.
		w.findViewById(R.id.image_left).performClick();
		settle(WangjiActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A code is still sent to a number starting with 19, and it is four characters long.
		assertEquals(4, smsCode("19900003333").length());
	}
}
