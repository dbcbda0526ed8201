/*
 * Tests the reminder list, its detail screen and the alarms they schedule. Each reminder is a
 * SharedPreferences file named by its id, with keys such as XM, SJMC, KSSJ, LC, BZ, CS and SJ1 to
 * SJ4. The file naozhongmulu keeps the ids in use as a space-separated string under sum. Going
 * back to the list restarts it, and the service it starts sets the alarms. The helpers read those
 * alarms back by request code. The tests add, edit and swipe-delete reminders and check the prefs,
 * the rows and the alarm set after each step.
 */
package com.elrovex.naoling;

import static com.elrovex.mainactivity.PersonalTest.answer;
import static com.elrovex.mainactivity.PersonalTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import com.elrovex.activity.jiankang.TianjiaActivity;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.elrovex.mainactivity.PersonalActivity;

public class YongyaoTest extends ClinicTest {

	/**
	 * The application's AlarmManager, whose Robolectric shadow records the alarms that are
	 * scheduled.
	 */
	static AlarmManager alarms() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	/** The request codes of the alarms set, in ascending order. */
	static List<Integer> codes() {
		List<Integer> codes = new ArrayList<Integer>();
		for (ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
			// Each alarm's PendingIntent carries the request code it was made with.
			codes.add(shadowOf(a.operation).getRequestCode());
		}
		// Sorting with a null comparator uses natural order, so the result does not depend on the
		// order in which alarms were set.
		codes.sort(null);
		return codes;
	}

	/** Back on the list from the detail screen: it reloads and the alarm service it starts runs. */
	static void back(ActivityController<Yongyaotixing_Activity> list) {
		// The caller must already have paused and stopped the controller; restart and resume bring
		// the list back to the front, where it reloads.
		list.restart().resume();
		// Robolectric does not run started services by itself, so the service the reload asked for
		// is built and its start command run here; this is what sets the alarms.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(Yongyaotixing_service.class, service).create().startCommand(0, 1);
	}

	static void pickTime(Yongyaoxiangqing_Activity d, int hour, int minute) {
		// The plus image opens a time picker, and each confirmed pick fills the next free slot:
		// two calls fill SJ1 and SJ2.
		d.findViewById(R.id.yongyaotixinjiahao_im).performClick();
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		t.updateTime(hour, minute);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the dialog's callback before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pickDate(Yongyaoxiangqing_Activity d, int year, int month, int day) {
		d.findViewById(R.id.yongyaoxiangqing_kaishishijian).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based: index 11 is saved as month 12 in KSSJ, and index 10 as month
		// 11.
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View row, int action, float x) {
		// The touch goes to the row's inner layout at y 10, so only x tells a tap from a swipe.
		row.findViewById(R.id.yongyaotixing_biaodanlayout).dispatchTouchEvent(
				MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0));
	}

	static void swipe(ListView list, int row) {
		// A down at x 300 followed by a move to x 100 drags 200 pixels to the left, which deletes
		// the row; the two-second idle lets the delayed work of the swipe finish.
		touch(list.getChildAt(row), MotionEvent.ACTION_DOWN, 300);
		touch(list.getChildAt(row), MotionEvent.ACTION_MOVE, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void reminderAddedEditedAndDeletedWithItsAlarms() throws Exception {
		login(1);
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		((ListView) p.findViewById(R.id.personal_listview)).performItemClick(null, 4, 4);
		ActivityController<Yongyaotixing_Activity> c = Robolectric.buildActivity(Yongyaotixing_Activity.class,
				shadowOf(p).getNextStartedActivity()).setup();
		c.get().findViewById(R.id.jia).performClick();
		Yongyaoxiangqing_Activity d = open(c.get(), Yongyaoxiangqing_Activity.class);
		// The list is paused and stopped while the detail screen is in front, so back() can
		// restart it later.
		c.pause().stop();
		d.findViewById(R.id.yongyaotixinghuanzhexingmin).performClick();
		answer(d, TianjiaActivity.class, t -> {
			ListView members = (ListView) t.findViewById(R.id.tianjia_listview);
			waitFor(() -> members.getAdapter() != null);
			// Row 1 of the member list is the member whose name the saved reminder shows.
			members.performItemClick(null, 1, 1);
		});
		((EditText) d.findViewById(R.id.yongyaotixingshijianmingcheng)).setText("降压药");
		((EditText) d.findViewById(R.id.yongyaotixingliaocheng)).setText("30天");
		((EditText) d.findViewById(R.id.yongyaoxiangqingbeizhuneirong)).setText("饭后服用");
		pickDate(d, 2026, 11, 1);
		pickTime(d, 8, 30);
		pickTime(d, 20, 0);
		// The right image saves the reminder; with no ids in use it takes id 0, which is why its
		// fields are read from prefs file 0.
		d.findViewById(R.id.image_right).performClick();

		back(c);
		ListView list = (ListView) c.get().findViewById(R.id.tixing_listView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("降压药", ((android.widget.TextView) row.findViewById(R.id.yongyaotixing_sjmc)).getText().toString());
		assertEquals("李小雨", ((android.widget.TextView) row.findViewById(R.id.yongyaotixing_xingming)).getText().toString());
		assertEquals("2026-12-01", prefs("0").getString("KSSJ", ""));
		assertEquals("30天", prefs("0").getString("LC", ""));
		// The expected codes read as the digit 1, then the time slot, then 0, then the reminder
		// id: id 0 gives 1100 for its first time and 1200 for its second, and id 12 with its first
		// time gives 11012.
		assertEquals(List.of(1100, 1200), codes());

		// Sending an alarm's PendingIntent starts MedicationReminderService; run by hand, it posts
		// notification 1 and stops itself.
		shadowOf(alarms()).getScheduledAlarms().get(1).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MedicationReminderService.class.getName(), started.getComponent().getClassName());
		MedicationReminderService s = Robolectric.buildService(MedicationReminderService.class, started).create().startCommand(0, 1).get();
		assertTrue(shadowOf(s).isStoppedBySelf());
		Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("用药提醒", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Yongyaotixing_Activity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// A down and an up only 10 pixels apart count as a tap, which opens the detail screen to
		// edit the reminder.
		touch(row, MotionEvent.ACTION_DOWN, 300);
		touch(row, MotionEvent.ACTION_UP, 290);
		Yongyaoxiangqing_Activity e = open(c.get(), Yongyaoxiangqing_Activity.class);
		// Times are stored as hour:minute without zero padding, so a 20:00 pick reads 20:0.
		assertEquals("20:0", text(e, R.id.yongyaotixingshijian2));
		assertEquals(View.VISIBLE, e.findViewById(R.id.yongyaoxiangqing_shijian2_layout).getVisibility());
		((EditText) e.findViewById(R.id.yongyaoxiangqingbeizhuneirong)).setText("早晚饭后");
		e.findViewById(R.id.image_right).performClick();
		assertEquals("早晚饭后", prefs("0").getString("BZ", ""));
		// Editing the remark leaves the saved start date as it was.
		assertEquals("2026-12-01", prefs("0").getString("KSSJ", ""));
		assertEquals("20:0", prefs("0").getString("SJ2", ""));
		// An unused time slot holds a single space, not an empty string.
		assertEquals(" ", prefs("0").getString("SJ3", ""));

		c.pause().stop();
		back(c);
		swipe(list, 0);
		assertEquals(0, list.getAdapter().getCount());
		// Deleting the last reminder removes the sum key altogether rather than leaving it empty,
		// and it cancels both alarms.
		assertEquals(null, prefs("naozhongmulu").getString("sum", null));
		assertEquals(List.of(), codes());
	}

	@Test
	public void deletingAnyIdCancelsItsAlarmsAndFreesTheId() {
		// Seeds three reminders by hand with ids 0, 1 and 12, each with one time at midnight.
		prefs("naozhongmulu").edit().putString("sum", "0 1 12").commit();
		for (String id : new String[] { "0", "1", "12" }) {
			prefs(id).edit().putString("ID", id).putString("XM", "自己").putString("SJMC", "药" + id).putString("KSSJ", "2026-12-01")
					.putString("LC", "7天").putString("BZ", "").putString("CS", "1").putString("SJ1", "0:0")
					.putString("SJ2", " ").putString("SJ3", " ").putString("SJ4", " ").commit();
		}
		ActivityController<Yongyaotixing_Activity> c = Robolectric.buildActivity(Yongyaotixing_Activity.class).setup();
		c.pause().stop();
		back(c);
		assertEquals(List.of(1100, 1101, 11012), codes());
		for (ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
			// Every alarm that is set must trigger after the current time.
			assertTrue(a.getTriggerAtMs() > System.currentTimeMillis());
		}
		ListView list = (ListView) c.get().findViewById(R.id.tixing_listView);
		// Rows follow the order of sum, so row 2 is id 12, and removing it leaves 0 1 and drops
		// 11012.
		swipe(list, 2);
		assertEquals("0 1", prefs("naozhongmulu").getString("sum", null));
		assertEquals(List.of(1100, 1101), codes());
		swipe(list, 0);
		assertEquals("1", prefs("naozhongmulu").getString("sum", null));
		assertEquals(1, list.getAdapter().getCount());

		c.get().findViewById(R.id.jia).performClick();
		Yongyaoxiangqing_Activity d = open(c.get(), Yongyaoxiangqing_Activity.class);
		// The new reminder reuses id 0, freed by the swipe, instead of taking a higher number, and
		// sum is written back as 0 1.
		pickDate(d, 2026, 10, 20);
		((EditText) d.findViewById(R.id.yongyaotixingshijianmingcheng)).setText("钙片");
		pickTime(d, 21, 0);
		d.findViewById(R.id.image_right).performClick();
		assertEquals("0 1", prefs("naozhongmulu").getString("sum", null));
		assertEquals("钙片", prefs("0").getString("SJMC", ""));
		assertEquals("2026-11-20", prefs("0").getString("KSSJ", ""));
		// The new reminder leaves reminder 1's file untouched.
		assertEquals("药1", prefs("1").getString("SJMC", ""));
	}

	@Test
	public void reminderSavedWithoutATimeSetsNoAlarm() {
		ActivityController<Yongyaotixing_Activity> c = Robolectric.buildActivity(Yongyaotixing_Activity.class).setup();
		c.get().findViewById(R.id.jia).performClick();
		Yongyaoxiangqing_Activity d = open(c.get(), Yongyaoxiangqing_Activity.class);
		((EditText) d.findViewById(R.id.yongyaotixingshijianmingcheng)).setText("钙片");
		// A reminder saved with a name but no time is listed, yet it sets no alarm.
		d.findViewById(R.id.image_right).performClick();
		c.pause().stop();
		back(c);
		assertEquals(1, ((ListView) c.get().findViewById(R.id.tixing_listView)).getAdapter().getCount());
		assertEquals(List.of(), codes());
	}
}
