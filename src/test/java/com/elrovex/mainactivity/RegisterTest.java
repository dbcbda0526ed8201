/*
 * Tests registration under Robolectric against the base class's backend, where smsCode reads the
 * code the backend issued for a number. The path runs from the login screen through a terms page
 * that must be agreed to, then to the register screen, where typing a number triggers a check for
 * an existing account, the code is requested and entered, and a successful registration logs in
 * and stores the account in the test preferences. Other cases cover a wrong code, a code reused
 * for a different number, a login failing after registration, a 16-prefixed number and a check
 * answered after the screen is left.
 */
package com.elrovex.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.example.searchactivity.FuwuActivity2;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends ClinicTest {

	private static void type(RegisterActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registersThroughTheTermsWithTheTextedCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_denglu).performClick();
		Intent toTerms = shadowOf(login).getNextStartedActivity();
		assertEquals(FuwuActivity2.class.getName(), toTerms.getComponent().getClassName());
		FuwuActivity2 terms = Robolectric.buildActivity(FuwuActivity2.class, toTerms).setup().get();
		// The terms page loads terms.html from the base URL into its WebView.
		assertEquals(UrlCommon.BASEURL + "terms.html",
				shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
		terms.findViewById(R.id.next).performClick();
		// Next does nothing until agree is tapped.
		assertNull(shadowOf(terms).getNextStartedActivity());
		terms.findViewById(R.id.agree).performClick();
		terms.findViewById(R.id.next).performClick();
		Intent toRegister = shadowOf(terms).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		type(a, R.id.tele_phone, "13700001111");
		a.findViewById(R.id.huoquyanzhengma).performClick();
		type(a, R.id.password, "pw7788");
		// The code is read from what the backend issued for this number, so it matches only if the
		// request above reached the backend.
		type(a, R.id.yanzhengma, smsCode("13700001111"));
		a.findViewById(R.id.register).performClick();
		SharedPreferences test = prefs("test");
		// The id preference being set shows that registration and the login after it have both
		// completed.
		waitFor(() -> !test.getString("id", "").equals(""));
		Map<String, Object> user = backend.find("users", "phoneNumber", "13700001111");
		assertEquals("pw7788", user.get("pwd"));
		// The stored id and familyId must be those of the newly created user row.
		assertEquals(String.valueOf(user.get("id")), test.getString("id", ""));
		assertEquals(String.valueOf(user.get("familyId")), test.getString("familyId", ""));
		assertEquals("13700001111", test.getString("name", ""));
		assertEquals("pw7788", test.getString("pwd", ""));
		assertEquals(1, test.getInt("islogin", -1));
		assertTrue(a.isFinishing());
	}

	@Test
	public void refusesARegisteredNumberAndAWrongCode() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.tele_phone, "13912345678");
		// Typing a registered number is enough to trigger the check, and its alert appears without
		// any button being pressed.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("该账号已注册"));
		// A check that fails does not give the last answer again.
		backend.down = true;
		type(a, R.id.tele_phone, "13700005555");
		settle(RegisterActivity.class);
		// While the backend is down, the new number brings up no alert, and the earlier alert
		// instance is still the latest.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		backend.down = false;

		type(a, R.id.tele_phone, "13700002222");
		a.findViewById(R.id.huoquyanzhengma).performClick();
		String code = smsCode("13700002222");
		type(a, R.id.password, "pw7788");
		// Builds a wrong code by raising only the first digit by one, modulo 10. For example, 4821
		// becomes 5821 and 9821 becomes 0821, so it always differs from the real code.
		type(a, R.id.yanzhengma, (code.charAt(0) - '0' + 1) % 10 + code.substring(1));
		a.findViewById(R.id.register).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(backend.find("users", "phoneNumber", "13700002222"));
		// The code holds only for the number it was sent to.
		type(a, R.id.tele_phone, "13700004444");
		type(a, R.id.yanzhengma, code);
		a.findViewById(R.id.register).performClick();
		settle(RegisterActivity.class);
		assertNull(backend.find("users", "phoneNumber", "13700004444"));
	}

	@Test
	public void aLoginThatFailsAfterRegisteringKeepsTheScreen() {
		// Every login call now throws, so registration itself succeeds but the login that follows
		// fails.
		backend.register("userController.login", p -> {
			throw new IllegalStateException("down");
		});
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.tele_phone, "13700001111");
		a.findViewById(R.id.huoquyanzhengma).performClick();
		type(a, R.id.password, "pw7788");
		type(a, R.id.yanzhengma, smsCode("13700001111"));
		a.findViewById(R.id.register).performClick();
		settle(RegisterActivity.class);
		// The retry panel shows and the screen stays open instead of finishing as it does after a
		// full success.
		assertEquals(View.VISIBLE, a.findViewById(R.id.relatwifi).getVisibility());
		assertFalse(a.isFinishing());
	}

	@Test
	public void takesA16NumberAndShowsNoDialogAfterLeaving() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.tele_phone, "16600001111");
		// Requesting a code for a 16-prefixed number works, as the 4-character code at the end
		// shows.
		a.findViewById(R.id.huoquyanzhengma).performClick();
		type(a, R.id.tele_phone, "13912345678");
		// Leaving right after typing a registered number means the account check's answer comes
		// after the screen is gone, and it must show no alert.
		a.findViewById(R.id.image_left).performClick();
		settle(RegisterActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(4, smsCode("16600001111").length());
	}
}
