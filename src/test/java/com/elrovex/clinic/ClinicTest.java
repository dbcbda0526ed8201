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

	/** Prefs "test" as LoginActivity leaves them after the seed user's login with auto-login on. */
	protected static void login(int id) {
		java.util.Map<String, Object> u = backend.find("users", "id", id);
		prefs("test").edit().putString("name", (String) u.get("phoneNumber")).putString("pwd", (String) u.get("pwd"))
				.putString("id", String.valueOf(id)).putString("familyId", String.valueOf(u.get("familyId")))
				.putInt("islogin", 1).putString("nicname", (String) u.get("nickName")).putString("bir", (String) u.get("birthDay"))
				.putString("gen", backend.intOf(u, "gender") == 0 ? "男" : "女").commit();
	}
}
