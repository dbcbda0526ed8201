package com.elrovex.clinic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.ClinicBackend;

/** Base of the app's tests: the backend stand-in runs in-process, clean for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ClinicTest {
	protected static ClinicBackend backend;

	@BeforeClass
	public static void startBackend() {
		backend = ClinicBackend.start();
	}

	@Before
	public void resetBackend() {
		backend.reset();
	}

	/** Runs the main looper until the condition holds: worker threads post their answers there. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The 4-digit code in the last SMS the app sent to the number (waits for it). */
	protected static String smsCode(String phone) {
		waitFor(() -> backend.lastSms(phone) != null);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{4}").matcher(backend.lastSms(phone));
		return m.find() ? m.group() : null;
	}

	/** Prefs "test" as LoginActivity leaves them after the seed user's login with auto-login on. */
	protected static void login(int id) {
		java.util.Map<String, Object> u = backend.find("users", "id", id);
		prefs("test").edit().putString("name", (String) u.get("phoneNumber")).putString("pwd", (String) u.get("pwd"))
				.putString("id", String.valueOf(id)).putString("familyId", String.valueOf(u.get("familyId")))
				.putInt("islogin", 1).putString("nicname", (String) u.get("nickName")).commit();
	}

	/** The list's own adapter, without the header and footer a pull-to-refresh list adds. */
	protected static android.widget.ListAdapter rows(android.widget.ListView list) {
		android.widget.ListAdapter a = list.getAdapter();
		return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The row's view as the list would show it. */
	protected static android.view.View row(android.widget.ListView list, int position) {
		return rows(list).getView(position, null, list);
	}

	protected static String text(android.view.View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}

	/** The intent the activity started next, which must open the given screen. */
	protected static android.content.Intent started(android.app.Activity activity, Class<?> screen) {
		android.content.Intent next = shadowOf(activity).getNextStartedActivity();
		org.junit.Assert.assertEquals(screen.getName(), next == null || next.getComponent() == null ? null : next.getComponent().getClassName());
		return next;
	}
}
