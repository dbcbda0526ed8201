package com.elrovex.clinic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.ClinicBackend;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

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

	/** The rows of a list, headers and footers aside (-1 before it has an adapter). */
	protected static int count(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A fresh view of row i of a list, headers aside. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A pull that the user releases: the pull-to-refresh list's listener is told, as on release. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void pull(PullToRefreshBase<?> list) throws ReflectiveOperationException {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) f.get(list)).onRefresh(list);
	}
}
