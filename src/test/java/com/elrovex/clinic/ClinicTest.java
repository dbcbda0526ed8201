package com.elrovex.clinic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.ClinicBackend;

import com.elrovex.publicy.ExpandTabView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

	/** Lets the app's worker threads a test leaves running end, so none posts to the next test's looper or tables. */
	@After
	public void endWorkers() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().matches("com\\.(elrovex|example)\\..*")) {
				t.join(15000);
			}
		}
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

	/** Waits until the screen's worker threads (and those their answers start) have ended and their answers are shown. */
	protected static void settle(Class<?> screen) {
		BooleanSupplier idle = () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(screen.getName() + "$"));
		do {
			waitFor(idle);
			shadowOf(Looper.getMainLooper()).idle();
		} while (!idle.getAsBoolean());
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The 4-digit code in the last SMS the app sent to the number (waits for it). */
	protected static String smsCode(String phone) {
		waitFor(() -> backend.lastSms(phone) != null);
		Matcher m = Pattern.compile("\\d{4}").matcher(backend.lastSms(phone));
		return m.find() ? m.group() : null;
	}

	/** Prefs "test" as LoginActivity leaves them after the seed user's login with auto-login on. */
	protected static void login(int id) {
		Map<String, Object> u = backend.find("users", "id", id);
		prefs("test").edit().putString("name", (String) u.get("phoneNumber")).putString("pwd", (String) u.get("pwd"))
				.putString("id", String.valueOf(id)).putString("familyId", String.valueOf(u.get("familyId")))
				.putInt("islogin", 1).putString("nicname", (String) u.get("nickName")).putString("bir", (String) u.get("birthDay"))
				.putString("gen", ClinicBackend.intOf(u, "gender") == 0 ? "男" : "女").commit();
	}

	/** The list's own adapter, without the header and footer a pull-to-refresh list adds. */
	protected static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The row's view as the list would show it. */
	protected static View row(ListView list, int position) {
		return rows(list).getView(position, null, list);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The intent the activity started next, which must open the given screen. */
	protected static Intent started(Activity activity, Class<?> screen) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), next == null || next.getComponent() == null ? null : next.getComponent().getClassName());
		return next;
	}

	/** The rows of a list, headers and footers aside (-1 before it has an adapter). */
	protected static int count(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A pull past the list's end, as the library reports it on release: its refresh listener hears it. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void pull(PullToRefreshBase<?> view) {
		try {
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			f.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener) f.get(view)).onRefresh(view);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the filter bar's tab and taps the row with the text in the panel's list. */
	protected static void pick(ExpandTabView tabs, int tab, int list, String text) {
		tabs.getChildAt(tab).performClick();
		ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (((TextView) row).getText().toString().equals(text)) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Hands the finished screen's result back to the screen that started it for one. */
	protected static void back(Activity caller, ShadowActivity.IntentForResult ask, Activity done) {
		if (!done.isFinishing()) {
			throw new AssertionError(done + " has not finished");
		}
		shadowOf(caller).receiveResult(ask.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** The text of the view with the id in each row of the list, joined by ",". */
	protected static String texts(ListView list, int id) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.append(i > 0 ? "," : "").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText());
		}
		return s.toString();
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
