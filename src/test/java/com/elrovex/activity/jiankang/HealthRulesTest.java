/*
 * Robolectric tests for the health screens, run against the fake ClinicBackend inherited from
 * ClinicTest. They cover picking and deleting family members, lists answered with non-JSON or a
 * failure, a record screen's pull and its reloads after it is left, diary notes and a judged
 * visit. Before each test the user is stored in the "test" prefs. Each test then seeds rows or
 * swaps backend endpoints, drives the activities, and waits for the background work to reach the
 * views before it asserts.
 */
package com.elrovex.activity.jiankang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ClinicBackend;

import com.elrovex.activity.jiuzhen.FankuiliaoActivity;
import com.elrovex.adapter.TianjiaAdapter;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.elrovex.publicy.MenzhenFragment;
import com.elrovex.publicy.ZhenqianFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class HealthRulesTest extends ClinicTest {

	@Before
	public void login() {
		// Writes the prefs keys the screens read for the current user, id and familyId, before
		// every test.
		prefs("test").edit().putString("name", "13912345678").putString("id", "1").putString("familyId", "1").commit();
	}

	/** As a picker (here yu 6) a tap hands the member back with the result code yu; six members hide 添加. */
	@Test
	public void aPickerHandsBackTheTappedMemberAndSixMembersLeaveNoRoomToAdd() {
		// Four members are added to the two the backend seeds for user 1, making six. At six, the
		// 添加 button must be hidden.
		for (String name : new String[] { "李爷爷", "李奶奶", "李叔叔", "李阿姨" }) {
			backend.table("families").add(ClinicBackend.row("id", backend.nextId("families"), "userId", 1, "name", name));
		}
		Intent start = new Intent(RuntimeEnvironment.getApplication(), TianjiaActivity.class).putExtra("yu", 6);
		TianjiaActivity members = Robolectric.buildActivity(TianjiaActivity.class, start).setup().get();
		ListView list = (ListView) members.findViewById(R.id.tianjia_listview);
		waitFor(() -> count(list) == 6);
		assertEquals(View.GONE, members.findViewById(R.id.tianjia).getVisibility());
		// Row 1, the second seeded member, is tapped. The screen must finish with result code 6,
		// the yu it was given, and the JSON in "cheng" must carry that member's name.
		list.performItemClick(row(list, 1), 1, 1);
		assertTrue(members.isFinishing());
		assertEquals(6, shadowOf(members).getResultCode());
		assertTrue(shadowOf(members).getResultIntent().getStringExtra("cheng").contains("\"name\":\"李小雨\""));
	}

	/** A delete removes the member its dialog was for, with another row's dialog opened meanwhile; offline it removes none. */
	@Test
	public void aDeleteRemovesItsOwnMemberAndNoneOffline() {
		backend.table("families").add(ClinicBackend.row("id", backend.nextId("families"), "userId", 1, "name", "李奶奶"));
		TianjiaActivity members = Robolectric.buildActivity(TianjiaActivity.class, new Intent().putExtra("yu", 100)).setup().get();
		ListView list = (ListView) members.findViewById(R.id.tianjia_listview);
		waitFor(() -> count(list) == 3);
		// Row 1's delete is confirmed, then row 2's delete opens a second dialog before the first
		// removal settles. Only row 1's member may be gone.
		row(list, 1).findViewById(R.id.shanchu).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		row(list, 2).findViewById(R.id.shanchu).performClick();
		settle(TianjiaAdapter.class);
		assertEquals("自己,李奶奶", texts(list, R.id.name));
		// With the backend down, confirming row 2's dialog, which is still open, must leave both
		// names in place.
		backend.down = true;
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(TianjiaAdapter.class);
		assertEquals("自己,李奶奶", texts(list, R.id.name));
	}

	/** A member list or health record list answered without a JSON code closes its waiting dialog. */
	@Test
	public void aListAnsweredWithoutACodeClosesItsWaitingDialog() {
		// One endpoint answers text that is not JSON and the other answers a failure. The waiting
		// dialogs of both screens must still end up closed.
		backend.register("userController.getFamily", p -> "garbage");
		backend.register("doctorController.getDCDoctor", p -> ClinicBackend.fail("500"));
		TianjiaActivity members = Robolectric.buildActivity(TianjiaActivity.class, new Intent().putExtra("yu", 6)).setup().get();
		DanganActivity records = Robolectric.buildActivity(DanganActivity.class).setup().get();
		settle(TianjiaActivity.class);
		settle(DanganActivity.class);
		assertFalse(members.selectDialog.isShowing());
		assertFalse(records.selectDialog.isShowing());
	}

	/** A health record's consults answered 500 close the dialog, a failed pull ends; once left, its records reload no more. */
	@Test
	public void aHealthRecordEndsItsPullOnFailureAndStopsReloadingOnceLeft() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SanxiangActivity.class)
				.putExtra("dangantiao", "{\"doctorId\":1,\"clinicId\":1,\"familyId\":1}");
		// register returns the endpoint it replaces. That endpoint is put back once the failed
		// load has been seen, so the retry below uses it.
		ClinicBackend.Endpoint consults = backend.register("consultController.getConsults", p -> ClinicBackend.fail("500"));
		ActivityController<SanxiangActivity> screen = Robolectric.buildActivity(SanxiangActivity.class, start).setup();
		settle(ZhenqianFragment.class);
		settle(MenzhenFragment.class);
		backend.register("consultController.getConsults", consults);
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// The network panel's retry reloads with the restored endpoint, which must fill the list
		// with three rows.
		screen.get().findViewById(R.id.jiazai).performClick();
		PullToRefreshListView pulled = (PullToRefreshListView) screen.get().findViewById(R.id.jilu_listview);
		waitFor(() -> count(pulled.getRefreshableView()) == 3);
		// A pull with the backend down must still end the refresh. Otherwise the list would stay
		// in its refreshing state.
		backend.down = true;
		pull(pulled, true);
		settle(ZhenqianFragment.class);
		assertFalse(pulled.isRefreshing());
		backend.down = false;
		// After the screen is destroyed, 21 seconds of main-looper time are run. The counting
		// endpoint must not be called once in that time.
		screen.pause().stop().destroy();
		AtomicInteger reloads = new AtomicInteger();
		backend.register("sickerController.getMedListByFamily", p -> reloads.incrementAndGet());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		settle(MenzhenFragment.class);
		assertEquals(0, reloads.get());
	}

	/** A diary whose first load failed shows the picked member's notes. */
	@Test
	public void aDiaryFirstLoadedOfflineShowsThePickedMembersNotes() {
		// The first load runs with the backend down, so the diary starts empty. Picking member 4
		// with result code 5 must then load that member's one note.
		backend.down = true;
		RijiActivity diary = Robolectric.buildActivity(RijiActivity.class).setup().get();
		settle(RijiActivity.class);
		backend.down = false;
		diary.findViewById(R.id.rr).performClick();
		Intent pick = shadowOf(diary).getNextStartedActivityForResult().intent;
		shadowOf(diary).receiveResult(pick, 5, new Intent().putExtra("cheng", "{\"id\":4,\"userId\":1,\"name\":\"李小雨\"}"));
		ListView notes = (ListView) diary.findViewById(R.id.riji_listview);
		waitFor(() -> count(notes) == 1);
	}

	/** A medical record shows its share and move buttons. */
	@Test
	public void aMedicalRecordShowsItsShareAndMoveButtons() {
		// The record arrives as JSON in "gson". Both title-bar buttons must be visible.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), BinglixiangActivity.class).putExtra("gson", "{\"id\":1,\"dcid\":1}");
		BinglixiangActivity record = Robolectric.buildActivity(BinglixiangActivity.class, start).setup().get();
		assertEquals(View.VISIBLE, record.findViewById(R.id.image_right).getVisibility());
		assertEquals(View.VISIBLE, record.findViewById(R.id.image_right1).getVisibility());
	}

	@Test
	public void aMemberWithoutANameIsRefused() {
		// haole is pressed with no name typed. The 失误 toast must show, the screen must stay open,
		// and the families table must keep its five seeded rows.
		TianjiazhongActivity add = Robolectric.buildActivity(TianjiazhongActivity.class).setup().get();
		add.findViewById(R.id.haole).performClick();
		waitFor(() -> "失误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertEquals(5, backend.table("families").size());
	}

	@Test
	public void aDiaryNoteNeedsAMemberATitleAndContents() {
		// Save is pressed three times, each time with one more requirement met: first the member,
		// then the title. The toasts follow that order, and the screen stays open.
		RijijiaActivity add = Robolectric.buildActivity(RijijiaActivity.class).setup().get();
		add.findViewById(R.id.baocun).performClick();
		assertEquals("请家庭成员", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.rr).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(pick, 4, new Intent().putExtra("cheng", "{\"id\":1,\"userId\":1,\"name\":\"自己\"}"));
		add.findViewById(R.id.baocun).performClick();
		assertEquals("请添加标题", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.title)).setText("头晕");
		add.findViewById(R.id.baocun).performClick();
		assertEquals("请添加内容", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	/** A judged visit says so and opens no second evaluation; its 反馈 opens the visit's chat. */
	@Test
	public void aJudgedVisitOpensNoEvaluationButItsFeedback() {
		// A visit with isJudged 1 shows 已评价, and its linearlay1 must start nothing. Its linearlay2
		// starts FankuiliaoActivity with the same visit JSON.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), XingqingActivity.class)
				.putExtra("json", "{\"id\":2,\"doctorId\":2,\"doctorName\":\"李素梅\",\"familyId\":1,\"isJudged\":1}");
		XingqingActivity visit = Robolectric.buildActivity(XingqingActivity.class, start).setup().get();
		assertEquals("已评价", text(visit.getWindow().getDecorView(), R.id.bianhua));
		visit.findViewById(R.id.linearlay1).performClick();
		assertNull(shadowOf(visit).getNextStartedActivity());
		assertFalse(visit.isFinishing());
		visit.findViewById(R.id.linearlay2).performClick();
		Intent chat = shadowOf(visit).getNextStartedActivity();
		assertEquals(FankuiliaoActivity.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getStringExtra("json").contains("\"id\":2,"));
	}
}
