/*
 * Tests the consultation chat reached from a question's list of doctor replies. It checks the
 * title and message rows, playback of a saved clip that marks it heard, sending a text and getting
 * a reply on the next poll, streaming a clip with no saved copy, and paging older messages while
 * new ones arrive. Chats are opened either from the reply row's intent or with a "zixuntiao" JSON
 * extra.
 */
package com.elrovex.activity.jiuzhen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.ConsultApi;

import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveSound;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.DoctorHuifuInfo;
import com.elrovex.wenyisheng.AskDoctorsActivitytwo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ZixunLiaoTest extends ClinicTest {

	/** Consultation 1's reply row of doctor 1 (AskDoctorsActivitytwo) opens its chat. */
	@Test
	public void chatWithTheDoctor() throws Exception {
		prefs("test").edit().putString("id", "1").putString("familyId", "1").putInt("islogin", 1).commit();
		// These extras match what AskDoctorActivity passes after a successful question: creditId,
		// question, familyName and familyId as an int.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), AskDoctorsActivitytwo.class).putExtra("creditId", 1)
				.putExtra("question", "最近总是失眠").putExtra("familyName", "自己").putExtra("familyId", 1);
		AskDoctorsActivitytwo thread = Robolectric.buildActivity(AskDoctorsActivitytwo.class, start).setup().get();
		ListView replies = (ListView) thread.findViewById(R.id.doctor_reply);
		waitFor(() -> replies.getAdapter() != null);
		// Consultation 1 has two reply rows. Clicking relat on row 0 starts the chat intent that
		// is replayed below.
		assertEquals(2, replies.getAdapter().getCount());
		replies.getAdapter().getView(0, null, replies).findViewById(R.id.relat).performClick();
		Intent open = shadowOf(thread).getNextStartedActivity();

		ZixunLiaoActivity chat = Robolectric.buildActivity(ZixunLiaoActivity.class, open).setup().get();
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.liao_listview)).getRefreshableView();
		// The title must show the doctor's name. The chat seeds three messages, with the user's
		// own text at index 1.
		assertEquals("张仲和", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
		waitFor(() -> list.getAdapter() != null && count(list) == 3);
		assertEquals("好的，需要吃药吗？", text(list, 1, R.id.woshuo));

		// The voice clip is saved through SaveSound; tapped, the saved file (not the stream) plays and is marked heard.
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.hongdianzuo).getVisibility());
		// Before the tap, hongdianzuo is visible on the clip row. The test then waits for
		// SaveSound to have written the clip.
		waitFor(() -> SaveSound.fileIsExists("r1.amr"));
		DataSource stream = DataSource.toDataSource(UrlCommon.BASEURL + "voice/r1.amr");
		// The stream URL gets no media info, while any other source gets 8000 ms and no
		// preparation delay. So the saved file is the one that plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(stream) ? null : new ShadowMediaPlayer.MediaInfo(8000, 0));
		row(list, 2).findViewById(R.id.linear).performClick();
		// Playing sets the message's typeId to 4 on the backend. After ten seconds of looper time,
		// the thread's reply row must show the voice label for that doctor.
		waitFor(() -> ((Number) backend.find("messages", "id", 3).get("typeId")).intValue() == 4);
		assertTrue(chat.adapter.getPlayer().isPlaying());
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.hongdianzuo).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> ((DoctorHuifuInfo.Doctorhui) replies.getAdapter().getItem(0)).getTypeId() == 4);
		assertEquals("[语音]", text(replies, 0, R.id.shuohuaneirong));

		// Sending a text: kept, then shown; a doctor's reply comes on the next poll.
		((EditText) chat.findViewById(R.id.neirong)).setText("每天睡前喝牛奶可以吗？");
		// The sent text must appear as a fourth row and be stored with consultation, doctor and
		// user ids all set to 1.
		chat.findViewById(R.id.fasong).performClick();
		waitFor(() -> count(list) == 4);
		Map<String, Object> sent = backend.find("messages", "contents", "每天睡前喝牛奶可以吗？");
		assertEquals(1, ((Number) sent.get("consultId")).intValue());
		assertEquals(1, ((Number) sent.get("doctorId")).intValue());
		assertEquals(1, ((Number) sent.get("userId")).intValue());
		// A doctor reply added on the backend must appear after five seconds of looper time, which
		// is the chat's next poll.
		ConsultApi.doctorReply(backend, "consult", 1, 1, "可以，温热的就好。", null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> count(list) == 5);
		assertEquals("可以，温热的就好。", text(list, 4, R.id.yishuo));
	}

	/** A clip not saved yet streams from the server: the tap does not hold the screen while the stream gets ready. */
	@Test
	public void unsavedClipStreamsInTheBackground() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ZixunLiaoActivity.class)
				.putExtra("zixuntiao", "{\"id\":1,\"doctorId\":1,\"doctorName\":\"张仲和\",\"familyName\":\"自己\"}");
		ZixunLiaoActivity chat = Robolectric.buildActivity(ZixunLiaoActivity.class, open).setup().get();
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.liao_listview)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && count(list) == 3);
		View clip = row(list, 2);
		// The test waits until the save has finished and no thread is still inside SaveSound, so
		// that no late write undoes the deletion below.
		waitFor(() -> SaveSound.fileIsExists("r1.amr")
				&& Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.toString(s).contains("SaveSound")));
		// SOUND_PATH is read by reflection because its value was fixed when SaveSound loaded. The
		// file is then deleted where the class actually looks for it.
		Field cache = SaveSound.class.getDeclaredField("SOUND_PATH"); // set when the class loaded, maybe in an earlier test
		cache.setAccessible(true);
		new File(cache.get(null) + "r1.amr").delete();
		// Only the stream source gets media info, with 3000 ms of preparation, so the tap has to
		// stream it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UrlCommon.BASEURL + "voice/r1.amr"), new ShadowMediaPlayer.MediaInfo(8000, 3000));
		long before = SystemClock.uptimeMillis();
		clip.findViewById(R.id.linear).performClick();
		assertEquals(before, SystemClock.uptimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(chat.adapter.getPlayer().isPlaying());
	}

	/**
	 * Reads the text of one view in row i, using ClinicTest's row.
	 */
	private static String text(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	/** Ten messages a page; pulling down adds the older ones, each message shown once though new ones shift the pages. */
	@Test
	public void olderPagesAndNewMessagesOnce() {
		// Ten replies are added to the three seeded ones. The first page shows the newest ten.
		for (int i = 0; i < 10; i++) {
			ConsultApi.doctorReply(backend, "consult", 1, 1, "第" + i + "条", null);
		}
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ZixunLiaoActivity.class)
				.putExtra("zixuntiao", "{\"id\":1,\"doctorId\":1,\"doctorName\":\"张仲和\",\"familyName\":\"自己\"}");
		ZixunLiaoActivity chat = Robolectric.buildActivity(ZixunLiaoActivity.class, open).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) chat.findViewById(R.id.liao_listview);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> list.getAdapter() != null && count(list) == 10);
		// A new reply arrives on a poll, making eleven rows and shifting the server's pages by
		// one. The pull must still add only the three older ones, with no message shown twice.
		ConsultApi.doctorReply(backend, "consult", 1, 1, "新消息", null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> count(list) == 11);
		pull(ptr, false);
		waitFor(() -> count(list) == 14);
		// Index 0 is the oldest seeded message, index 3 the first added reply, and the last row
		// the new one.
		assertEquals("失眠多与作息和情绪有关，先固定睡觉时间，睡前一小时不看手机。", text(list, 0, R.id.yishuo));
		assertEquals("第0条", text(list, 3, R.id.yishuo));
		assertEquals("新消息", text(list, 13, R.id.yishuo));

		// A send with an empty text box must store nothing. The list stays at fourteen rows and
		// the backend keeps fifteen messages for consultation 1.
		chat.findViewById(R.id.fasong).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> count(list) == 14);
		assertEquals(15, backend.findAll("messages", "consultId", 1).size());
	}
}
