/*
 * Drives each job reachable from the personal centre's rows end to end under Robolectric, against
 * the in-memory backend of the base test class. The helper open seeds the login preferences,
 * builds the centre, taps a list position or a view id, and passes the centre to opened, which
 * checks the started intent's target and builds that activity from it. Each test then polls with
 * waitFor until lists fill, acts through clicks, dialogs and faked activity results, and checks
 * both the screen and the rows the backend stored. Several tests pause and resume a screen's
 * controller so that it reloads and shows what a child screen saved.
 */
package com.elrovex.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.ConsultApi;

import com.elrovex.activity.jiankang.BinglixiangActivity;
import com.elrovex.activity.jiankang.DanganActivity;
import com.elrovex.activity.jiankang.RijiActivity;
import com.elrovex.activity.jiankang.RijijiaActivity;
import com.elrovex.activity.jiankang.RijioverActivity;
import com.elrovex.activity.jiankang.SanxiangActivity;
import com.elrovex.activity.jiankang.TianjiaActivity;
import com.elrovex.activity.jiankang.TianjiazhongActivity;
import com.elrovex.activity.jiankang.XingqingActivity;
import com.elrovex.activity.jiuzhen.FankuiliaoActivity;
import com.elrovex.activity.jiuzhen.JifenActivity;
import com.elrovex.activity.jiuzhen.JiuzhenActivity;
import com.elrovex.activity.jiuzhen.PingjiaActivity;
import com.elrovex.activity.zhenhou.ChangeFamilyActivity;
import com.elrovex.activity.zhenhou.FankuiActivity;
import com.elrovex.adapter.ZhenliaoAdapter;
import com.elrovex.common.SaveSound;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The jobs of the personal centre's rows, each started from its row as user 1 (13912345678). */
public class PersonalJobsTest extends ClinicTest {

	/** Logs user 1 in as LoginActivity does, taps the row (a list position, or a row's id) and starts what it opens. */
	private static <T extends Activity> ActivityController<T> open(Object row, Class<T> expected) {
		// Written with commit, which is synchronous, so the values are already in place when the
		// centre is built on the next line and it starts logged in.
		prefs("test").edit().putString("name", "13912345678").putString("pwd", "123456").putString("id", "1")
				.putString("familyId", "1").putInt("islogin", 1).putString("nicname", "李明").commit();
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// An Integer selects a list position, and anything else must be an int[] whose first
		// element is a view id. Callers wrap an id as new int[] { id } because a bare R.id value
		// is also an int and would be taken as a position.
		if (row instanceof Integer) {
			ListView rows = (ListView) personal.findViewById(R.id.personal_listview);
			// Only the position is supplied: the view is null and the id is 0, so the centre's
			// item listener must work from the position alone.
			rows.performItemClick(null, (Integer) row, 0);
		} else {
			personal.findViewById(((int[]) row)[0]).performClick();
		}
		// The controller is returned rather than the activity so that tests can pause and resume
		// the opened screen to make it reload.
		return opened(personal, expected);
	}

	/** Starts the activity the given one opened last, checking its class. */
	static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> expected) {
		// Robolectric removes the intent it hands back, so each call sees the next started
		// activity. If nothing was started, next is null and the test fails on the line below.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// Building from the very intent passes its extras to the new activity, and setup takes it
		// through create, start and resume before any assertion runs.
		return Robolectric.buildActivity(expected, next).setup();
	}

	/**
	 * Returns null when no row has that id, instead of throwing, so callers can compare a possibly
	 * deleted row's value directly.
	 */
	private static Object field(String table, int id, String key) {
		Map<String, Object> row = backend.find(table, "id", id);
		return row == null ? null : row.get(key);
	}

	@Test
	public void familyMembersAreListedDeletedAddedAndEdited() {
		ActivityController<TianjiaActivity> screen = open(0, TianjiaActivity.class);
		TianjiaActivity members = screen.get();
		ListView list = (ListView) members.findViewById(R.id.tianjia_listview);
		// The member list starts with two rows, and the first row is the user, whose delete
		// control is hidden.
		waitFor(() -> count(list) == 2);
		assertEquals("自己", text(row(list, 0), R.id.name));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.shanchu).getVisibility());

		// Deleting takes a confirmation: the click only opens an alert, and the row is removed
		// after its positive button, which takes family row 4 out of the backend.
		row(list, 1).findViewById(R.id.shanchu).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> count(list) == 1);
		assertNull(backend.find("families", "id", 4));

		members.findViewById(R.id.tianjia).performClick();
		TianjiazhongActivity add = opened(members, TianjiazhongActivity.class).get();
		((EditText) add.findViewById(R.id.jiaoshenme)).setText("李奶奶");
		add.findViewById(R.id.nianling).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month index 2 with day 8 is shown as the third
		// month in the year-month-day text checked next.
		date.updateDate(1950, 2, 8);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(add.getWindow().getDecorView(), R.id.shengri).equals("1950-03-08"));
		add.findViewById(R.id.linearguan).performClick();
		// The relation is picked by its index in the alert's item list, and the second item is the
		// relation checked in the stored row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The second radio button is stored as gender 1.
		add.findViewById(R.id.rad2).performClick();
		add.findViewById(R.id.haole).performClick();
		// Saving closes the add screen, so its finishing state marks that the save call has
		// completed.
		waitFor(add::isFinishing);
		Map<String, Object> grandma = backend.find("families", "name", "李奶奶");
		assertEquals("1950-03-08", grandma.get("age"));
		assertEquals("亲戚", grandma.get("relation"));
		assertEquals(1, ((Number) grandma.get("gender")).intValue());

		// Back on the list (reloaded on resume), a tapped member opens for editing.
		screen.pause().resume();
		// The resume reloads the list: one member remained after the delete, and the newly added
		// one makes two.
		waitFor(() -> count(list) == 2);
		// Unlike the centre's tap, this one passes the row view, its position and an id, so the
		// edit screen receives the chosen member.
		list.performItemClick(row(list, 1), 1, 1);
		ChangeFamilyActivity edit = opened(members, ChangeFamilyActivity.class).get();
		assertEquals("李奶奶", ((EditText) edit.findViewById(R.id.jiaoshenme)).getText().toString());
		((EditText) edit.findViewById(R.id.jiaoshenme)).setText("李姥姥");
		edit.findViewById(R.id.haole).performClick();
		waitFor(edit::isFinishing);
		// The edit is looked up again by the new member's id, so it must have updated that row
		// rather than added another.
		assertEquals("李姥姥", field("families", ((Number) grandma.get("id")).intValue(), "name"));
		assertEquals("1950-03-08", grandma.get("age"));
	}

	/**
	 * The narrow width is what makes the later check meaningful: the score text must still end
	 * inside the rating row's padding.
	 */
	@Test
	@Config(qualifiers = "w360dp")
	public void aVisitIsEvaluatedFromItsRecord() {
		// Wrapped in an array so that open treats R.id.r3 as a view id, not a list position.
		ActivityController<JiuzhenActivity> screen = open(new int[] { R.id.r3 }, JiuzhenActivity.class);
		// The pull-to-refresh view wraps the real ListView, and getRefreshableView reaches it so
		// that rows can be counted and read.
		ListView visits = ((PullToRefreshListView) screen.get().findViewById(R.id.jiuzhen_listview)).getRefreshableView();
		waitFor(() -> count(visits) == 3);
		// The first visit is already judged and the second is pending, so the second is the one to
		// judge.
		assertEquals("已评价", text(row(visits, 0), R.id.text_ping));
		assertEquals("待评价", text(row(visits, 1), R.id.text_ping));
		row(visits, 1).findViewById(R.id.relat).performClick();
		XingqingActivity visit = opened(screen.get(), XingqingActivity.class).get();
		assertEquals("1", text(visit.getWindow().getDecorView(), R.id.ding));
		visit.findViewById(R.id.linearlay1).performClick();
		// The tap finishes the record screen at once while starting the judging screen. That is
		// why, after judging, resuming the records returns straight to the list.
		assertTrue(visit.isFinishing());

		PingjiaActivity judge = opened(visit, PingjiaActivity.class).get();
		View page = judge.getWindow().getDecorView();
		ListView doctor = (ListView) judge.findViewById(R.id.listview_yiping);
		ListView clinic = (ListView) judge.findViewById(R.id.listview_zhenping);
		ViewGroup tags = (ViewGroup) judge.findViewById(R.id.flowlayout);
		// Waits for the doctor criteria to load and then checks that the clinic list and the tag
		// layout filled from the same load.
		waitFor(() -> count(doctor) == 2);
		assertEquals("服务态度", text(row(doctor, 1), R.id.zhunque));
		assertEquals("诊所环境", text(row(clinic, 0), R.id.zhunque));
		assertEquals(2, tags.getChildCount());
		// The row shows its five stars and its score within the screen; a tap on the fifth star gives 5.
		View first = doctor.getChildAt(0);
		View stars = first.findViewById(R.id.RatingBar2), score = first.findViewById(R.id.text_2);
		// The score's right edge must not pass the row's width minus its right padding, so on a
		// narrow screen the text is not pushed off the row.
		assertTrue(score.getRight() <= first.getWidth() - first.getPaddingRight());
		// A down followed by an up two pixels from the bar's right end acts as a real tap on the
		// last star, so the bar's own touch handling sets the rating rather than a direct
		// setRating call.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, stars.getWidth() - 2, stars.getHeight() / 2, 0));
		}
		assertEquals("5.0分", text(first, R.id.text_2));
		((RatingBar) row(clinic, 1).findViewById(R.id.RatingBar2)).setRating(3);
		((RatingBar) judge.findViewById(R.id.ratingBar1)).setRating(4);
		((SeekBar) judge.findViewById(R.id.RatingBar5)).setProgress(23);
		// A seek progress of 23 is shown, and later stored, as 30, so the screen maps the bar's
		// position to a coarser value instead of using it raw.
		assertEquals("30分钟", text(page, R.id.text_5));
		tags.getChildAt(1).performClick();
		((EditText) judge.findViewById(R.id.edd)).setText("很耐心");
		judge.findViewById(R.id.fasong).performClick();
		// The three-character text is refused with the length toast and nothing is sent, so the
		// second, longer text is the one saved.
		assertEquals("最少10汉字，最多200字", ShadowToast.getTextOfLatestToast());
		((EditText) judge.findViewById(R.id.edd)).setText("张大夫很耐心，咳嗽一周就好了。");
		judge.findViewById(R.id.fasong).performClick();
		waitFor(judge::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// The judgement is stored against visit 1.
		Map<String, Object> saved = backend.find("judges", "dcId", 1);
		assertEquals("张大夫很耐心，咳嗽一周就好了。", saved.get("contents"));
		// The stored criteria hold, in id order, the 5 from the tapped star, the 3 and 4 from the
		// two bars set directly and the 30 from the seek bar, alongside one entry left at 0.
		assertEquals("[{id=1, judgeValue=5}, {id=4, judgeValue=3}, {id=5, judgeValue=4}, {id=6, judgeValue=30}, {id=7, judgeValue=0}]",
				saved.get("baseJudge").toString());
		// Tapping the second tag saves it as signId 2.
		assertEquals("[{signId=2}]", saved.get("doctorSign").toString());

		// Back on the records (Xingqing closed itself), the visit shows as judged.
		screen.pause().resume();
		// Only the resumed screen's reload can turn the second visit's label to judged.
		waitFor(() -> text(row(visits, 1), R.id.text_ping).equals("已评价"));
	}

	@Test
	public void feedbackChatWithTheDoctorOfAVisit() {
		// r4 is wrapped so that it is tapped as a view id.
		ActivityController<FankuiActivity> screen = open(new int[] { R.id.r4 }, FankuiActivity.class);
		FankuiActivity feedback = screen.get();
		ListView threads = ((PullToRefreshListView) feedback.findViewById(R.id.bianhao_listview)).getRefreshableView();
		waitFor(() -> count(threads) == 1);
		assertEquals("张仲和", text(row(threads, 0), R.id.doctor_name));
		// The thread's preview shows the doctor's last reply, which is a voice clip, as a
		// placeholder instead of text.
		assertEquals("大师回复：[语音]", text(row(threads, 0), R.id.last_reply));
		row(threads, 0).findViewById(R.id.relativeLayout).performClick();
		// Opening a thread stores 3 under this key, which matches the three messages the chat then
		// shows. At the end, after one new doctor reply, the badge reads 1, and the patient's own
		// message does not count toward it.
		assertEquals(3, prefs("Feedback").getInt("1F1", 0));

		FankuiliaoActivity chat = opened(feedback, FankuiliaoActivity.class).get();
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.liao_listview)).getRefreshableView();
		waitFor(() -> count(list) == 3);
		assertEquals("张仲和", text(chat.getWindow().getDecorView(), R.id.title_text));
		assertEquals("好多了，晚上还有一点痰。", text(row(list, 1), R.id.woshuo));
		// The doctor's voice clip is saved on the card, played on a tap and marked heard.
		waitFor(() -> SaveSound.fileIsExists("f1.amr"));
		// Gives every clip a 6000 ms duration with no preparation delay, so the shadow media
		// player can start at once.
		ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo(6000, 0));
		row(list, 2).findViewById(R.id.linear).performClick();
		// Polls until message 8's typeId becomes 4, which is how the tap is recorded in the
		// backend.
		waitFor(() -> field("messages", 8, "typeId").toString().equals("4"));
		// Pull-to-refresh adds a header, so the list's adapter is a HeaderViewListAdapter, and it
		// must be unwrapped to reach the chat adapter's player.
		assertTrue(((ZhenliaoAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getPlayer().isPlaying());

		((EditText) chat.findViewById(R.id.neirong)).setText("痰是白色的，还用吃药吗？");
		chat.findViewById(R.id.fasong).performClick();
		waitFor(() -> count(list) == 4);
		Map<String, Object> sent = backend.find("messages", "contents", "痰是白色的，还用吃药吗？");
		// Both ids are joined into one string so that a single assertion checks that the message
		// went to visit 1 from user 1.
		assertEquals("1 1", sent.get("dcId") + " " + sent.get("userId"));
		// Adds the doctor's reply on the backend side, as if sent from elsewhere, so the chat only
		// sees it by fetching again.
		ConsultApi.doctorReply(backend, "feedback", 1, 0, "白痰不用吃药，多喝温水。", null);
		// Advances the main looper's clock five seconds so that delayed work the chat has posted
		// runs and can pick up the reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> count(list) == 5);
		assertEquals("白痰不用吃药，多喝温水。", text(row(list, 4), R.id.yishuo));

		// Back on the list, the doctor's reply is unread; the patient's own message is not.
		screen.pause().resume();
		// settle lets the resumed list finish its reload before the badge is read.
		settle(FankuiActivity.class);
		assertEquals("1", NZixunTest.badge(row(threads, 0)));
	}

	@Test
	public void healthRecordsOfADoctorLeadToAMedicalRecordAndItsFeedback() {
		// Position 2 of the centre's list opens the records screen.
		DanganActivity records = open(2, DanganActivity.class).get();
		ListView doctors = (ListView) records.findViewById(R.id.dangan_listview);
		waitFor(() -> count(doctors) == 2);
		assertEquals("张仲和大师", text(row(doctors, 1), R.id.text_name));
		// The second doctor's row is tapped on its inner lin2 view, not through the list's item
		// click.
		row(doctors, 1).findViewById(R.id.lin2).performClick();

		SanxiangActivity record = opened(records, SanxiangActivity.class).get();
		ListView before = ((PullToRefreshListView) record.findViewById(R.id.jilu_listview)).getRefreshableView();
		waitFor(() -> count(before) == 3);
		assertEquals("服务反馈", text(row(before, 2), R.id.doctor_name));
		// l2 switches the screen to its visit list, a plain ListView that is separate from the
		// pull-to-refresh records.
		record.findViewById(R.id.l2).performClick();
		ListView visits = (ListView) record.findViewById(R.id.bingli_listview);
		waitFor(() -> count(visits) == 1);
		visits.performItemClick(row(visits, 0), 0, 0);
		BinglixiangActivity visit = opened(record, BinglixiangActivity.class).get();
		assertEquals("服务号：M202610120001", text(visit.getWindow().getDecorView(), R.id.binglihao));
		assertEquals("急性支气管炎", text(visit.getWindow().getDecorView(), R.id.yizhen));
		// Feedback started from a visit opens the same chat screen, showing the three messages of
		// visit 1.
		visit.findViewById(R.id.faqifankui).performClick();
		ListView chat = ((PullToRefreshListView) opened(visit, FankuiliaoActivity.class).get().findViewById(R.id.liao_listview))
				.getRefreshableView();
		waitFor(() -> count(chat) == 3);

		// Another member's records: the picker (yu 2) hands back member 4.
		records.findViewById(R.id.r11).performClick();
		// The member picker is started for a result, and its yu extra, 2 here, matches the result
		// code fed back below. The diary test follows the same pattern with 4 and 5.
		Intent pick = shadowOf(records).getNextStartedActivityForResult().intent;
		assertEquals(2, pick.getIntExtra("yu", 0));
		// The chosen member comes back as JSON in the cheng extra, and the records screen reloads
		// for member 4, who has a single doctor.
		shadowOf(records).receiveResult(pick, 2, new Intent().putExtra("cheng", "{\"id\":4,\"userId\":1,\"name\":\"李小雨\"}"));
		waitFor(() -> count(doctors) == 1);
		assertEquals("2026-09-20", text(row(doctors, 0), R.id.textView1));
	}

	@Test
	public void diaryNotesAreReadWithTheDoctorsRepliesAndAdded() {
		// Position 3 opens the diary, and the controller is kept so that the list can be reloaded
		// after a note is added.
		ActivityController<RijiActivity> screen = open(3, RijiActivity.class);
		RijiActivity diary = screen.get();
		ListView notes = (ListView) diary.findViewById(R.id.riji_listview);
		waitFor(() -> count(notes) == 1);
		assertEquals("血压记录", text(row(notes, 0), R.id.biaoti));
		notes.performItemClick(row(notes, 0), 0, 0);
		RijioverActivity note = opened(diary, RijioverActivity.class).get();
		ListView replies = (ListView) note.findViewById(R.id.yishenghuifu);
		waitFor(() -> count(replies) == 1);
		assertEquals("张仲和", text(row(replies, 0), R.id.mingzi));
		assertEquals("血压控制得不错，继续按时服药。", text(row(replies, 0), R.id.shuohuaneirong));

		// The add button is on the diary screen, while the member picker is opened from the add
		// screen with yu 4.
		diary.findViewById(R.id.image_right).performClick();
		RijijiaActivity add = opened(diary, RijijiaActivity.class).get();
		add.findViewById(R.id.rr).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(4, pick.getIntExtra("yu", 0));
		// Picks member 1 before the note is filled in, so the new note belongs to the user's own
		// diary shown on return.
		shadowOf(add).receiveResult(pick, 4, new Intent().putExtra("cheng", "{\"id\":1,\"userId\":1,\"name\":\"自己\"}"));
		((EditText) add.findViewById(R.id.title)).setText("头晕");
		((EditText) add.findViewById(R.id.neirong)).setText("起床时有点头晕，量了血压正常。");
		add.findViewById(R.id.baocun).performClick();
		waitFor(add::isFinishing);
		screen.pause().resume();
		// After the reload there are two notes, with the new one first.
		waitFor(() -> count(notes) == 2);
		assertEquals("头晕", text(row(notes, 0), R.id.biaoti));

		// Another member's diary (the picker, yu 5).
		diary.findViewById(R.id.rr).performClick();
		// The picker started from the diary itself uses result code 5, and the member-4 answer
		// replaces the list with that member's single note.
		pick = shadowOf(diary).getNextStartedActivityForResult().intent;
		shadowOf(diary).receiveResult(pick, 5, new Intent().putExtra("cheng", "{\"id\":4,\"userId\":1,\"name\":\"李小雨\"}"));
		waitFor(() -> text(row(notes, 0), R.id.biaoti).equals("咳嗽"));
		assertEquals(1, count(notes));
	}

	@Test
	public void pointsAreCountedPerKindOfRecord() {
		// Position 5 opens the points screen, with one row for each kind of record.
		JifenActivity points = open(5, JifenActivity.class).get();
		ListView list = (ListView) points.findViewById(R.id.jifen_listview);
		waitFor(() -> count(list) == 4);
		for (int i = 0; i < 4; i++) {
			View r = row(list, i);
			// Each row joins name, count and total with spaces. The four totals of 30, 10, 6 and 2
			// come against counts of 3, 2, 3 and 2.
			assertEquals(new String[] { "就诊 x3 30", "评价 x2 10", "咨询 x3 6", "疾病日记 x2 2" }[i],
					text(r, R.id.mingcheng) + " " + text(r, R.id.number) + " " + text(r, R.id.jiajian));
		}
	}
}
