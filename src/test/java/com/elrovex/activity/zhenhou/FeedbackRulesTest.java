/*
 * Checks the feedback list in FankuiActivity: switching to a family member through the picker and
 * paging that member's feedback ten rows at a time, then how a failed next page and a non-JSON
 * reload are shown.
 */
package com.elrovex.activity.zhenhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.ClinicBackend;
import backend.ConsultApi;

import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class FeedbackRulesTest extends ClinicTest {

	/** The member picker (yu 6) switches the list to member 4, whose eleven feedbacks come ten a page. */
	@Test
	public void anotherMembersFeedbackComesByPages() throws Exception {
		// Sets only the account fields the feedback screen reads, without the password or islogin
		// that login writes.
		prefs("test").edit().putString("name", "13912345678").putString("id", "1").putString("familyId", "1").commit();
		// Eleven visits, ids 111 to 121, belong to family member 4, each with a doctor's reply on
		// "feedback": ten fill the first page and one is left for the second.
		for (int i = 11; i <= 21; i++) {
			backend.table("visits").add(ClinicBackend.row("id", 100 + i, "userId", 1, "familyId", 4, "doctorId", 2, "clinicId", 1,
					"visitDate", "2026-08-" + i));
			ConsultApi.doctorReply(backend, "feedback", 100 + i, 0, "恢复得怎么样？", null);
		}
		FankuiActivity feedback = Robolectric.buildActivity(FankuiActivity.class).setup().get();
		PullToRefreshListView pulled = (PullToRefreshListView) feedback.findViewById(R.id.bianhao_listview);
		ListView list = pulled.getRefreshableView();
		// Before the switch, the logged-in user's own list holds one row.
		waitFor(() -> count(list) == 1);
		feedback.findViewById(R.id.r1).performClick();
		Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
		assertEquals(6, pick.getIntExtra("yu", 0));
		// Delivers the picker's answer, request code 6 and member 4 as JSON in "cheng", just as
		// the picker returns it.
		shadowOf(feedback).receiveResult(pick, 6, new Intent().putExtra("cheng", "{\"id\":4,\"userId\":1,\"name\":\"李小雨\"}"));
		waitFor(() -> count(list) == 10);
		assertEquals("李小雨", text(feedback.getWindow().getDecorView(), R.id.name));
		assertEquals("李素梅", text(row(list, 0), R.id.doctor_name));
		pull(pulled);
		waitFor(() -> count(list) == 11);
	}

	/** A next page that fails keeps the rows and shows the network panel; a reload answered without JSON closes the dialog. */
	@Test
	public void aFailedFeedbackPageShowsTheNetworkPanel() {
		login(1);
		FankuiActivity feedback = Robolectric.buildActivity(FankuiActivity.class).setup().get();
		waitFor(() -> count(feedback.listView) == 1);
		// With the backend down, the next page request fails.
		backend.down = true;
		pull(feedback.pullListView);
		settle(FankuiActivity.class);
		// The failed page removes no row already shown.
		assertEquals(1, count(feedback.listView));
		assertEquals(View.VISIBLE, feedback.wifi.getVisibility());
		backend.down = false;
		// A non-JSON reply to the reload must still close the waiting dialog.
		backend.register("sickerController.getDCDalogEx", p -> "garbage");
		feedback.findViewById(R.id.jiazai).performClick();
		settle(FankuiActivity.class);
		assertFalse(feedback.selectDialog.isShowing());
	}
}
