/*
 * Tests visits and evaluations against the fake backend. The cases are: paging visit records ten
 * at a time, keeping rows when a page fails, re-sending an evaluation after a failed send, loading
 * older feedback messages on a pull, and starting a clip that has no local copy without holding up
 * the main thread.
 */
package com.elrovex.activity.jiuzhen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.ClinicBackend;
import backend.ConsultApi;

import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class VisitRulesTest extends ClinicTest {

	@Before
	public void login() {
		prefs("test").edit().putString("name", "13912345678").putString("id", "1").putString("familyId", "1").commit();
	}

	/** Ten records a page, a pull adds the next; coming back (from an evaluation) starts again at page 1. */
	@Test
	public void visitRecordsComeByPagesAndAReturnReloadsTheFirst() throws Exception {
		// Ten visits, ids 111 to 120, are added for user 1 and member 1. With the three the
		// backend seeds, that makes thirteen in all.
		for (int i = 11; i <= 20; i++) {
			backend.table("visits").add(ClinicBackend.row("id", 100 + i, "userId", 1, "familyId", 1, "doctorId", 3, "clinicId", 2,
					"visitDate", "2025-01-" + i));
		}
		ActivityController<JiuzhenActivity> screen = Robolectric.buildActivity(JiuzhenActivity.class).setup();
		PullToRefreshListView pulled = (PullToRefreshListView) screen.get().findViewById(R.id.jiuzhen_listview);
		ListView list = pulled.getRefreshableView();
		// The first page holds ten rows and a pull adds the other three. The last row, index 12,
		// shows the lowest-numbered of the added days.
		waitFor(() -> count(list) == 10);
		pull(pulled);
		waitFor(() -> count(list) == 13);
		assertEquals("服务时间：2025-01-11", text(row(list, 12), R.id.textView1));
		// Pause then resume, as when an evaluation screen closes, must reload page 1 only and
		// bring the list back to ten rows.
		screen.pause().resume();
		waitFor(() -> count(list) == 10);
	}

	/** A next page that fails keeps the rows and shows the network panel; a reload answered 500 closes the dialog. */
	@Test
	public void aFailedPageShowsTheNetworkPanelAndKeepsTheRows() {
		JiuzhenActivity visits = Robolectric.buildActivity(JiuzhenActivity.class).setup().get();
		waitFor(() -> count(visits.listView) == 3);
		// With the backend down, the next page fails: the three rows stay and the wifi panel
		// shows. A retry that is then answered with 500 must still close selectDialog.
		backend.down = true;
		pull(visits.pullListView);
		settle(JiuzhenActivity.class);
		assertEquals(3, count(visits.listView));
		assertEquals(View.VISIBLE, visits.wifi.getVisibility());
		backend.down = false;
		backend.register("sickerController.getDCEx", p -> ClinicBackend.fail("500"));
		visits.findViewById(R.id.jiazai).performClick();
		settle(JiuzhenActivity.class);
		assertFalse(visits.selectDialog.isShowing());
	}

	/** A load answered 500 leaves the retry panel; a send again after an unanswered one carries each score once. */
	@Test
	public void anEvaluationSentAgainCarriesEachScoreOnce() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), PingjiaActivity.class)
				.putExtra("json", "{\"id\":1,\"doctorId\":1,\"userId\":1}");
		// The replaced endpoint is kept and registered again once the 500 load has closed the
		// dialog. jiazai then reloads with it.
		ClinicBackend.Endpoint old = backend.register("judgeController.getBase", p -> ClinicBackend.fail("500"));
		PingjiaActivity judge = Robolectric.buildActivity(PingjiaActivity.class, start).setup().get();
		settle(PingjiaActivity.class);
		backend.register("judgeController.getBase", old);
		assertFalse(judge.selectDialog.isShowing());
		judge.findViewById(R.id.jiazai).performClick();
		settle(PingjiaActivity.class);
		((RatingBar) judge.findViewById(R.id.ratingBar1)).setRating(4);
		((EditText) judge.findViewById(R.id.edd)).setText("张大夫很耐心，咳嗽一周就好了。");
		// The first send gets a 500. The second, with the restored endpoint, must finish the
		// screen and store each base score once: three entries, the rated one at 4 and the others
		// at 0.
		old = backend.register("judgeController.saveJuge", p -> ClinicBackend.fail("500"));
		judge.findViewById(R.id.fasong).performClick();
		settle(PingjiaActivity.class);
		backend.register("judgeController.saveJuge", old);
		judge.findViewById(R.id.fasong).performClick();
		waitFor(judge::isFinishing);
		assertEquals("[{id=5, judgeValue=4}, {id=6, judgeValue=0}, {id=7, judgeValue=0}]",
				backend.find("judges", "dcId", 1).get("baseJudge").toString());
	}

	/** The chat shows the newest ten messages; a pull down puts the older ones above them. */
	@Test
	public void olderFeedbackMessagesComeOnAPullDown() throws Exception {
		// Ten doctor replies are added after the backend's three seeded feedback messages. The
		// first page shows these ten, oldest first.
		for (int i = 1; i <= 10; i++) {
			ConsultApi.doctorReply(backend, "feedback", 1, 0, "第" + i + "条", null);
		}
		Intent start = new Intent(RuntimeEnvironment.getApplication(), FankuiliaoActivity.class)
				.putExtra("json", "{\"id\":1,\"doctorId\":1,\"doctorName\":\"张仲和\",\"familyId\":1}");
		PullToRefreshListView pulled = (PullToRefreshListView) Robolectric.buildActivity(FankuiliaoActivity.class, start).setup().get()
				.findViewById(R.id.liao_listview);
		ListView list = pulled.getRefreshableView();
		waitFor(() -> count(list) == 10);
		assertEquals("第1条", text(row(list, 0), R.id.yishuo));
		// The pull puts the three older messages on top, so the former first row moves to index 3.
		pull(pulled);
		waitFor(() -> count(list) == 13);
		assertEquals("服药三天了，咳嗽好些了吗？", text(row(list, 0), R.id.yishuo));
		assertEquals("第1条", text(row(list, 3), R.id.yishuo));
	}

	/** A doctor's clip not on the card (here one the server cannot give) streams without holding up the screen. */
	@Test
	public void anUnsavedClipPlaysWithoutHoldingUpTheScreen() {
		// This reply carries only a clip path the server cannot serve, so no local copy exists and
		// playing it has to stream.
		ConsultApi.doctorReply(backend, "feedback", 1, 0, null, "upload/unsaved.aac");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), FankuiliaoActivity.class)
				.putExtra("json", "{\"id\":1,\"doctorId\":1,\"doctorName\":\"张仲和\",\"familyId\":1}");
		FankuiliaoActivity chat = Robolectric.buildActivity(FankuiliaoActivity.class, start).setup().get();
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.liao_listview)).getRefreshableView();
		waitFor(() -> count(list) == 4);
		// Every source reports a length of 6000 ms and a preparation delay of 3000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 3000));
		// The click must not advance the clock, so preparation is not waited on in the main
		// thread. After three seconds of looper time, the player must be playing.
		long before = SystemClock.uptimeMillis();
		row(list, 3).findViewById(R.id.linear).performClick();
		assertEquals(before, SystemClock.uptimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(chat.player().isPlaying());
	}
}
