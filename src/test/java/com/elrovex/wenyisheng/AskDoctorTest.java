/*
 * Tests the ask-a-doctor screen and the reply thread it opens, against the fake ClinicBackend.
 * AskDoctorActivity posts a question to the consults table with the user and family ids from the
 * test preferences. It then starts AskDoctorsActivitytwo with the new row's id as creditId. That
 * screen loads the replies for the id, polls again every ten seconds while it is resumed, and
 * shows a retry panel when a load fails. The tests cover the full round trip, failure and
 * recovery, the poll count across pause and resume, and validation, the member picker and a
 * refused post.
 */
package com.elrovex.wenyisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.ClinicBackend;
import backend.ConsultApi;

import com.google.gson.Gson;

import com.elrovex.activity.jiankang.TianjiaActivity;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.elrovex.info.Doctorsinfo;

public class AskDoctorTest extends ClinicTest {

	/**
	 * Writes the logged-in state the screens read: user id 1, family id 1 and islogin 1.
	 */
	private static void login() {
		prefs("test").edit().putString("name", "13912345678").putString("pwd", "123456").putString("id", "1")
				.putString("familyId", "1").putInt("islogin", 1).putString("nicname", "李明").commit();
	}

	/** Home's 问医生: the question to every doctor, then its page shows a doctor's reply on the next poll. */
	@Test
	public void askAndSeeTheReply() {
		login();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), AskDoctorActivity.class)
				.putExtra("list", new Doctorsinfo().new DoctorInfo());
		AskDoctorActivity ask = Robolectric.buildActivity(AskDoctorActivity.class, start).setup().get();
		assertEquals("提问对象：全部大师", ((TextView) ask.findViewById(R.id.doctor)).getText().toString());
		((EditText) ask.findViewById(R.id.wenti)).setText("头痛三天了怎么办？");
		ask.findViewById(R.id.tijiao).performClick();
		waitFor(ask::isFinishing);

		Map<String, Object> c = backend.find("consults", "contents", "头痛三天了怎么办？");
		assertEquals(1, ((Number) c.get("userId")).intValue());
		assertEquals(1, ((Number) c.get("familyId")).intValue());
		Intent next = shadowOf(ask).getNextStartedActivity();
		assertEquals(AskDoctorsActivitytwo.class.getName(), next.getComponent().getClassName());
		// The thread screen is keyed by the consult row's id, passed as creditId.
		assertEquals(((Number) c.get("id")).intValue(), next.getIntExtra("creditId", 0));

		ActivityController<AskDoctorsActivitytwo> shown = Robolectric.buildActivity(AskDoctorsActivitytwo.class, next).setup();
		AskDoctorsActivitytwo thread = shown.get();
		ListView replies = (ListView) thread.findViewById(R.id.doctor_reply);
		waitFor(() -> replies.getAdapter() != null);
		assertTrue(((TextView) thread.findViewById(R.id.bingqingmiaoshu)).getText().toString().contains("头痛三天了怎么办？"));
		// A new consult has no replies yet; the question text shows above the empty list.
		assertEquals(0, replies.getAdapter().getCount());

		// A reply written straight into the backend is seen only on the next poll, which the
		// ten-second idle sets off.
		ConsultApi.doctorReply(backend, "consult", ((Number) c.get("id")).intValue(), 2, "多休息，按时吃饭。", null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> replies.getAdapter().getCount() == 1);
		TextView text = (TextView) replies.getAdapter().getView(0, null, replies).findViewById(R.id.shuohuaneirong);
		assertEquals("多休息，按时吃饭。", text.getText().toString());
		// Leaving the page keeps the count seen: the records list badges only what comes later.
		shown.pause();
		// With one reply on the page the saved count is 2, kept in AskRecord under 0A followed by
		// the consult id.
		assertEquals(2, prefs("AskRecord").getInt("0A" + c.get("id"), 0));
	}

	private static ActivityController<AskDoctorsActivitytwo> replies() {
		// Builds the thread page for consult 1 with its question passed in the intent.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), AskDoctorsActivitytwo.class).putExtra("creditId", 1)
				.putExtra("question", "最近总是失眠");
		return Robolectric.buildActivity(AskDoctorsActivitytwo.class, start).setup();
	}

	/** A failed load shows the retry panel, not the waiting dialog, and leaving then is fine; a failed poll shows no old replies as new. */
	@Test
	public void failedLoadsShowTheRetryPanel() {
		backend.down = true;
		ActivityController<AskDoctorsActivitytwo> shown = replies();
		View panel = shown.get().findViewById(R.id.relatwifi);
		settle(AskDoctorsActivitytwo.class);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// After the failed first load the retry panel shows, and selectDialog must not be left
		// showing.
		assertFalse(shown.get().selectDialog.isShowing());
		shown.pause();
		backend.down = false;
		// Resuming with the backend back reloads, and a good load hides the panel.
		shown.resume();
		waitFor(() -> panel.getVisibility() == View.GONE);
		backend.down = true;
		// The poll ten seconds later fails, so the panel comes back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		settle(AskDoctorsActivitytwo.class);
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	/** However often the page comes back, it polls once every ten seconds, and not once it is left. */
	@Test
	public void pollsOnceWhileShown() {
		AtomicInteger loads = new AtomicInteger();
		ClinicBackend.Endpoint[] old = new ClinicBackend.Endpoint[1];
		// Wraps the reply-list endpoint to count calls while still answering through the handler
		// that register returned; the array lets the lambda reach that handler.
		old[0] = backend.register("consultController.getReplyListByCreditId", p -> {
			loads.incrementAndGet();
			return old[0].answer(p);
		});
		ActivityController<AskDoctorsActivitytwo> shown = replies();
		// The first load plus one reload for each of three resumes makes four; the poll ten
		// seconds later makes five, so a resume does not add a second timer.
		for (int i = 0; i < 3; i++) {
			settle(AskDoctorsActivitytwo.class);
			shown.pause().resume();
		}
		settle(AskDoctorsActivitytwo.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		settle(AskDoctorsActivitytwo.class);
		assertEquals(5, loads.get());
		shown.pause();
		// Once paused, no poll runs, even across thirty seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		settle(AskDoctorsActivitytwo.class);
		assertEquals(5, loads.get());
	}

	/** An empty question is refused; a doctor's 问 goes to that doctor, for the member picked; a refused post says so. */
	@Test
	public void doctorMemberAndRefusals() {
		login();
		Doctorsinfo.DoctorInfo doctor = new Gson().fromJson("{\"doctorId\":1,\"doctorName\":\"张仲和\"}", Doctorsinfo.DoctorInfo.class);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), AskDoctorActivity.class).putExtra("list", doctor);
		AskDoctorActivity ask = Robolectric.buildActivity(AskDoctorActivity.class, start).setup().get();
		assertEquals("提问对象：张仲和", ((TextView) ask.findViewById(R.id.doctor)).getText().toString());
		int before = backend.table("consults").size();
		ask.findViewById(R.id.tijiao).performClick();
		// With the question field empty nothing is posted, and a toast asks for a question.
		assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast());

		ask.findViewById(R.id.r1).performClick();
		Intent pick = shadowOf(ask).getNextStartedActivityForResult().intent;
		assertEquals(TianjiaActivity.class.getName(), pick.getComponent().getClassName());
		// The member picker is started for a result with 3 in the yu extra, and it is answered
		// with result code 3 and the member as JSON in cheng.
		assertEquals(3, pick.getIntExtra("yu", 0));
		shadowOf(ask).receiveResult(pick, 3, new Intent().putExtra("cheng", "{\"id\":4,\"name\":\"李小雨\"}"));
		assertEquals("患者：李小雨", ((TextView) ask.findViewById(R.id.name)).getText().toString());
		((EditText) ask.findViewById(R.id.wenti)).setText("孩子发烧");
		ask.findViewById(R.id.tijiao).performClick();
		waitFor(ask::isFinishing);
		// The new row sits at index before, since the refused empty question added nothing.
		Map<String, Object> c = backend.table("consults").get(before);
		assertEquals(1, ((Number) c.get("doctorId")).intValue());
		assertEquals(4, ((Number) c.get("familyId")).intValue());
		// The picked member's id 4 replaces the logged-in family id, both on the row and on the
		// next screen.
		assertEquals(4, shadowOf(ask).getNextStartedActivity().getIntExtra("familyId", 0));

		// User id 99 makes the backend refuse the post: a failure toast shows, and the table holds
		// only the one row added earlier.
		prefs("test").edit().putString("id", "99").commit();
		AskDoctorActivity stranger = Robolectric.buildActivity(AskDoctorActivity.class, start).setup().get();
		((EditText) stranger.findViewById(R.id.wenti)).setText("头痛");
		stranger.findViewById(R.id.tijiao).performClick();
		waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, backend.table("consults").size());
	}
}
