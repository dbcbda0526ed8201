/*
 * Robolectric tests for NZixunActivity's two consultation lists (askRecordFragment and
 * fastAskFragment): unread badges, opened screens, paging and bad replies. open stores a logged-in
 * user in the "test" preferences before building the activity, so each fragment asks the backend
 * for that user's records. Unread counts use the numbers kept in the "AskRecord" preferences. Each
 * fragment holds a PullToRefreshListView, whose inner ListView is what the checks read.
 */
package com.elrovex.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.ClinicBackend;

import com.elrovex.activity.jiuzhen.ZixunLiaoActivity;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.elrovex.view.BadgeView;
import com.elrovex.wenyisheng.AskDoctorsActivitytwo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class NZixunTest extends ClinicTest {

	/**
	 * The user id is also stored as the family id, and islogin 1 marks the session as logged in.
	 */
	private static NZixunActivity open(String userId) {
		prefs("test").edit().putString("id", userId).putString("familyId", userId).putInt("islogin", 1).commit();
		return Robolectric.buildActivity(NZixunActivity.class).setup().get();
	}

	/**
	 * Requires the fragment's view to exist, which holds once the activity has been set up.
	 */
	private static ListView list(Fragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.zixun_listview)).getRefreshableView();
	}

	/** The unread count on a row, or null without a badge. */
	static String badge(View row) {
		// The badge sits after the row's other children in relativeLayout, so only the last child
		// is checked.
		ViewGroup g = (ViewGroup) row.findViewById(R.id.relativeLayout);
		View last = g.getChildAt(g.getChildCount() - 1);
		return last instanceof BadgeView ? ((BadgeView) last).getText().toString() : null;
	}

	/** PersonalActivity's 咨询 row: 问大师 and 快速咨询 records, their unread counts, and the screens rows open. */
	@Test
	public void consultationRecords() {
		// Seeds the already-seen counts that the two pages read, under the keys they use.
		prefs("AskRecord").edit().putInt("0A1", 2).putInt("1A3", 1).commit();
		NZixunActivity a = open("1");
		// The ask-record page is the one shown first, so its list loads without a tab click.
		ListView ask = list(a.askRecordFragment);
		waitFor(() -> count(ask) == 2);
		View first = row(ask, 0), second = row(ask, 1);
		assertEquals("孩子换季就咳嗽，有痰，需要去诊所看吗？", text(first, R.id.question));
		assertNull(badge(first));
		assertEquals("大师回复：可以试试酸枣仁汤，最好来诊所面诊一次。", text(second, R.id.last_reply));
		assertEquals("2", badge(second)); // the doctors' three replies, less the two seen; the patient's own message is no reply
		second.findViewById(R.id.relativeLayout).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AskDoctorsActivitytwo.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("creditId", 0));
		// Opening the record updates its stored count under "0A1" to 4.
		assertEquals(4, prefs("AskRecord").getInt("0A1", 0));

		a.findViewById(R.id.button_zixun).performClick();
		ListView fast = list(a.fastAskFragment);
		waitFor(() -> count(fast) == 1);
		View quick = row(fast, 0);
		assertEquals("张仲和", text(quick, R.id.doctor_name));
		// The quick consultation has one unread reply beyond the stored count of 1.
		assertEquals("1", badge(quick));
		quick.findViewById(R.id.relativeLayout).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(ZixunLiaoActivity.class.getName(), next.getComponent().getClassName());
		// The record reaches ZixunLiaoActivity as JSON text, which holds the consultation's id 3.
		assertTrue(next.getStringExtra("zixuntiao").contains("\"id\":3"));
	}

	/** Ten a page; pulling up at the end adds the next page; no records show the hint. */
	@Test
	public void pagesAndEmptyList() {
		// Adds 10 records for user 1 to the 2 already there, 12 in all, so the first page of 10
		// leaves 2 for the next page.
		for (int i = 0; i < 10; i++) {
			// i % 9 + 1 keeps the day between 1 and 9, so a single digit after the literal "0"
			// makes a valid day; i = 9 gives 1.
			backend.table("consults").add(ClinicBackend.row("id", 100 + i, "userId", 1, "familyId", 1, "doctorId", 0,
					"typeId", 1, "contents", "问题" + i, "sendDate", "2026-10-0" + (i % 9 + 1) + " 08:00:00"));
		}
		NZixunActivity a = open("1");
		PullToRefreshListView ptr = (PullToRefreshListView) a.askRecordFragment.getView().findViewById(R.id.zixun_listview);
		ListView ask = ptr.getRefreshableView();
		waitFor(() -> count(ask) == 10);
		// Pulling up at the end asks for the next page and adds its 2 rows below the first 10.
		pull(ptr, true);
		waitFor(() -> count(ask) == 12);

		// User "3" has no records, so the hint tishixinx is shown.
		NZixunActivity empty = open("3");
		View hint = empty.askRecordFragment.getView().findViewById(R.id.tishixinx);
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
	}

	/** A reply that is not JSON, or not code 200, ends the pull and the waiting dialog on both pages and shows the retry panel. */
	@Test
	public void badRepliesShowTheRetryPanel() {
		NZixunActivity a = open("1");
		PullToRefreshListView ptr = (PullToRefreshListView) a.askRecordFragment.getView().findViewById(R.id.zixun_listview);
		waitFor(() -> count(ptr.getRefreshableView()) == 2);
		// The first load succeeds; only the pull that follows gets a reply that is not JSON.
		backend.register("consultController.getConsults", p -> "garbage");
		// The pull must end (isRefreshing false) even though the reply cannot be parsed.
		pull(ptr, true);
		settle(com.elrovex.publicy.AskRecordFragment.class);
		assertFalse(ptr.isRefreshing());
		assertEquals(View.VISIBLE, a.askRecordFragment.getView().findViewById(R.id.relatwifi).getVisibility());
		// Now each reload gets a failure code instead of unparsable text.
		backend.register("consultController.getConsults", p -> ClinicBackend.fail("500"));
		for (Fragment f : new Fragment[] { a.askRecordFragment, a.fastAskFragment }) {
			f.getView().findViewById(R.id.jiazai).performClick();
			// The waiting dialog is taken right after the click, so settle can be checked for
			// closing that same dialog.
			Dialog waiting = ShadowDialog.getLatestDialog();
			settle(f.getClass());
			assertFalse(waiting.isShowing());
			assertEquals(View.VISIBLE, f.getView().findViewById(R.id.relatwifi).getVisibility());
		}
	}
}
