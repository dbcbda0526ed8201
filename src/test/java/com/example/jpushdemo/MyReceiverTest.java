/*
 * Tests the push receiver. A custom message broadcast with a title, text and JSON extras becomes a
 * notification, an unread counter and a tap target. The counter sits in preferences named by the
 * logged-in phone number. Titles carry a category after a plus sign, and reminders add a time
 * after a second one; the title decides the notification id, the counter key and the screen a tap
 * opens. The helpers send the broadcast, read notifications by id, fire their content intent and
 * search a row's views for a BadgeView. The first test follows a reminder from push to read; the
 * second checks chat replies, logout and a push after logout.
 */
package com.example.jpushdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;

import com.elrovex.activity.jiuzhen.FankuiliaoActivity;
import com.elrovex.activity.jiuzhen.ZixunLiaoActivity;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.elrovex.mainactivity.HomeActivity;
import com.elrovex.mainactivity.LoginActivity;
import com.elrovex.mainactivity.PersonalActivity;
import com.elrovex.mainactivity.XiaoxiActivity;
import com.elrovex.mainactivity.XiaoxiCenterActivity;
import com.elrovex.view.BadgeView;

public class MyReceiverTest extends ClinicTest {
	/** A custom message as the push service hands it to the app; its notification shows a second later. */
	public static void push(String title, String message, String extras) {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage limits delivery of the broadcast to this app's own receivers.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_MESSAGE, message)
				.putExtra(JPushInterface.EXTRA_EXTRA, extras));
		// Advancing the clock one second runs the delayed post, and the extra idle runs anything
		// it queues.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Notification shown(int id) {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Taps the notification: the screen the receiver opens. */
	static Intent tap(int id) throws Exception {
		// Firing the content intent starts its target through the application, where the next
		// started activity is then read.
		shown(id).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String badge(ListView list, int row) {
		return badgeIn(list.getAdapter().getView(row, null, list));
	}

	static String badgeIn(View v) {
		if (v instanceof BadgeView) {
			return ((TextView) v).getText().toString();
		}
		// Searches depth first and returns the first BadgeView found in child order, or null when
		// there is none, which is how a missing badge is asserted.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String b = badgeIn(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void reminderCountsUntilItsCategoryIsRead() throws Exception {
		login(1);
		push("回访提醒+T+2026-12-20 10:00", "请于明天上午复诊", null);
		// The plus-separated title is shown as the name, four spaces, then the time.
		assertEquals("回访提醒    2026-12-20 10:00", shown(11111115).extras.getString(Notification.EXTRA_TITLE));
		assertEquals(1, prefs("13912345678").getInt("fz", 0));
		Intent opened = tap(11111115);
		assertEquals(XiaoxiActivity.class.getName(), opened.getComponent().getClassName());
		// The name extra 0 selects the first message category, the same row the centre list shows
		// first.
		assertEquals(0, opened.getIntExtra("name", -1));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// With an unread reminder the home screen's right image uses the lingdangyou drawable.
		assertEquals(R.drawable.lingdangyou, shadowOf(((ImageView) home.findViewById(R.id.image_right)).getDrawable()).getCreatedFromResId());
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// Row 1 of the personal list and row 0 of the message centre both show the count 1.
		assertEquals("1", badge((ListView) personal.findViewById(R.id.personal_listview), 1));
		ActivityController<XiaoxiCenterActivity> c = Robolectric.buildActivity(XiaoxiCenterActivity.class).setup();
		ListView rows = (ListView) c.get().findViewById(R.id.xiaoxi_listview);
		assertEquals("1", badge(rows, 0));
		rows.performItemClick(null, 0, 0);
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(0, next.getIntExtra("name", -1));
		XiaoxiActivity x = Robolectric.buildActivity(XiaoxiActivity.class, next).setup().get();
		ListView list = (ListView) x.findViewById(R.id.xiaoxi_list);
		assertEquals(1, list.getAdapter().getCount());
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("请于明天上午复诊", ((TextView) item.findViewById(R.id.hhh)).getText().toString());
		assertEquals("2026-12-20 10:00", ((TextView) item.findViewById(R.id.erqi)).getText().toString());
		// Opening the category's list resets fz to 0, and the centre shows no badge once pause and
		// resume reload it.
		assertEquals(0, prefs("13912345678").getInt("fz", -1));
		c.pause().resume();
		assertNull(badge((ListView) c.get().findViewById(R.id.xiaoxi_listview), 0));
	}

	@Test
	public void chatRepliesOpenTheirChatAndLoggedOutOpensLogin() throws Exception {
		login(1);
		// No chat screen in front (tests run before may leave theirs resumed): the replies raise notifications.
		FankuiliaoActivity.isForeground = ZixunLiaoActivity.isForeground = false;
		push("服务反馈+F", "医生回复了您的反馈", "{\"id\":3,\"doctorId\":2,\"doctorName\":\"刘大夫\",\"familyId\":1,\"familyName\":\"自己\"}");
		Intent opened = tap(11111111);
		assertEquals(FankuiliaoActivity.class.getName(), opened.getComponent().getClassName());
		// The reply's extras JSON is passed on as a string, in json here and in zixuntiao for the
		// Z reply.
		JSONObject jilu = new JSONObject(opened.getStringExtra("json"));
		assertEquals(3, jilu.getInt("id"));
		assertEquals("刘大夫", jilu.getString("doctorName"));

		push("咨询回复+Z", "医生回答了您的问题", "{\"id\":2,\"doctorId\":2,\"doctorName\":\"刘大夫\",\"familyName\":\"李小雨\"}");
		opened = tap(11111112);
		assertEquals(ZixunLiaoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("李小雨", new JSONObject(opened.getStringExtra("zixuntiao")).getString("familyName"));

		prefs("test").edit().clear().commit();
		// With the test preferences cleared, tapping the same notification opens LoginActivity
		// instead.
		assertEquals(LoginActivity.class.getName(), tap(11111112).getComponent().getClassName());
		push("预约提醒+T+2026-12-21 09:00", "明天上午九点就诊", null);
		// A reminder pushed while logged out leaves the yy counter at 0.
		assertEquals(0, prefs("13912345678").getInt("yy", 0));
	}
}
