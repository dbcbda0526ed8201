package com.elrovex.clinic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.ClinicBackend;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

	/** Pulls the list as a finger would, past its loading row: down from its top, or up at its end. */
	protected static void pull(PullToRefreshListView view, boolean up) {
		ListView list = view.getRefreshableView();
		list.setSelection(up ? list.getCount() - 2 : 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int y = up ? view.getHeight() - 20 : 20, sign = up ? -1 : 1;
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 50 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 350 }, { MotionEvent.ACTION_UP, 350 } };
		for (int[] m : moves) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, y + sign * m[1], 0));
		}
	}
}
