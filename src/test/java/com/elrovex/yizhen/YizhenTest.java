/*
 * Tests the free-clinic event screen and its group chat. YizhenXiangActivity shows the running
 * event and its doctor from the backend, and lists ended events that open in WebviewActivity.
 * YizhenActivity shows a chat room fed through the Wilddog client and sends text and uploaded
 * pictures as Yegou messages. The room persists between tests, so each chat test counts from the
 * messages already there before checking what it adds.
 */
package com.elrovex.yizhen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elrovex.activity.zhenhou.WebviewActivity;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.wilddog.client.Wilddog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

public class YizhenTest extends ClinicTest {

	@Test
	public void freeClinicShowsTheRunningEventWithItsDoctorAndTheEndedOnes() {
		login(1);
		YizhenXiangActivity a = Robolectric.buildActivity(YizhenXiangActivity.class).setup().get();
		View screen = a.getWindow().getDecorView();
		// The doctor's name appears once loading completes, so the other fields are read only
		// after it.
		waitFor(() -> text(screen, R.id.text_doctorname).equals("张仲和"));
		assertEquals("社区高血压义诊", text(screen, R.id.title));
		assertEquals("道行32年", text(screen, R.id.text_linchuang));

		ListView ended = a.findViewById(R.id.yizhen_listview);
		assertEquals(2, ended.getAdapter().getCount());
		assertEquals("糖尿病饮食义诊", text(row(ended, 1), R.id.biaoti));
		ended.performItemClick(row(ended, 1), 1, 1);
		// Tapping ended row 1 opens its page at a path under the backend's base address.
		assertEquals(backend.baseUrl() + "page/live3.html", started(a, WebviewActivity.class).getStringExtra("url"));

		a.findViewById(R.id.yizhenxiang).performClick();
		started(a, YizhenActivity.class);
	}

	/** A message as another user's app pushes it to the room. */
	static void say(String name, String content) {
		Yegou m = new Yegou();
		// Name and content are stored wrapped in double quotes; the rows checked later show them
		// without the quotes.
		m.setName("\"" + name + "\"");
		m.setContent("\"" + content + "\"");
		// Type 1 is a text message; type 2, checked later, is an image.
		m.setType(1);
		new Wilddog("https://app.wilddogio.com/ChatRooms").push().setValue(m);
	}

	static Yegou message(ListView chat, int position) {
		return (Yegou) chat.getAdapter().getItem(position);
	}

	/** Picks a picture with these bytes in the gallery the image button opens. */
	static void pickPicture(YizhenActivity a, byte[] png) throws Exception {
		// The temp file holds the picture bytes at the path the fake cursor returns.
		File file = File.createTempFile("pick", ".png");
		file.deleteOnExit();
		Files.write(file.toPath(), png);
		Uri picked = Uri.parse("content://gallery/images/7");
		// The same bytes are registered as the stream behind the picked URI.
		shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
		// A cursor with one row, whose every column returns the temp file's path.
		shadowOf(a.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return file.getPath();
			}
		});
		a.findViewById(R.id.tupian).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the ACTION_PICK with RESULT_OK and the picked URI as data.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
	}

	@Test
	public void chatShowsMessagesInOrderUploadsPicturesAndMentionsByName() throws Exception {
		login(1);
		say("王芳", "医生好");
		YizhenActivity a = Robolectric.buildActivity(YizhenActivity.class).setup().get();
		ListView chat = a.findViewById(R.id.yizhen_listview);
		waitFor(() -> chat.getAdapter() != null);
		// The room is kept for the whole run: count from what is there now.
		int n = chat.getAdapter().getCount();
		assertEquals("王芳", text(row(chat, n - 1), R.id.yiname));

		EditText input = a.findViewById(R.id.shuru);
		// Three sends in a row; the count check below expects only two of them to arrive.
		input.setText("  ");
		a.findViewById(R.id.fasong).performClick();
		input.setText("我想问一下血压");
		a.findViewById(R.id.fasong).performClick();
		input.setText("早上高，晚上低");
		a.findViewById(R.id.fasong).performClick();
		// The blank one is not sent.
		waitFor(() -> chat.getAdapter().getCount() == n + 2);
		assertEquals("我想问一下血压", text(row(chat, n), R.id.yishuo));
		assertEquals("李明", text(row(chat, n + 1), R.id.yiname));
		assertEquals("早上高，晚上低", text(row(chat, n + 1), R.id.yishuo));

		row(chat, n - 1).findViewById(R.id.yiname).performClick();
		// Tapping a name in a row puts @, the name and a space into the input.
		assertEquals("@王芳 ", input.getText().toString());
		say("王芳", "@李明 可以发化验单");
		waitFor(() -> chat.getAdapter().getCount() == n + 3);
		assertEquals("@李明 可以发化验单", text(row(chat, n + 2), R.id.yishuo));
		// A message that mentions the logged-in nickname raises a toast naming the sender.
		assertEquals("王芳@了你", ShadowToast.getTextOfLatestToast());
		// Drawn again, the row tells of the mention no more.
		int toasts = ShadowToast.shownToastCount();
		row(chat, n + 2);
		// Redrawing the row must not count as a new toast.
		assertEquals(toasts, ShadowToast.shownToastCount());

		// A picture picked from the gallery is uploaded, then sent as an image message.
		byte[] png;
		// The picture is a fixture image fetched from the backend, so the bytes form a real PNG.
		try (InputStream in = new URL(backend.baseUrl() + "upload/avatar1.png").openStream()) {
			png = in.readAllBytes();
		}
		pickPicture(a, png);
		waitFor(() -> chat.getAdapter().getCount() == n + 4);
		assertEquals(2, message(chat, n + 3).getType());
		// The image message holds a path relative to the backend's base address; fetching it must
		// return the same bytes, which proves the upload.
		try (InputStream in = new URL(backend.baseUrl() + message(chat, n + 3).getContent()).openStream()) {
			assertArrayEquals(png, in.readAllBytes());
		}
		ImageView shown = row(chat, n + 3).findViewById(R.id.yitu);
		assertEquals(View.VISIBLE, shown.getVisibility());
		// The image loader hands its pictures over in batches, a tenth of a second apart.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 48;
		});
	}

	/** After a cancelled pick the typed text is sent; a failed upload says so. */
	@Test
	public void aCancelledPickSendsTextAndAFailedUploadIsShown() throws Exception {
		login(1);
		say("王芳", "医生好");
		YizhenActivity a = Robolectric.buildActivity(YizhenActivity.class).setup().get();
		ListView chat = a.findViewById(R.id.yizhen_listview);
		waitFor(() -> chat.getAdapter() != null);
		int n = chat.getAdapter().getCount();

		a.findViewById(R.id.tupian).performClick();
		// A cancelled pick returns a null intent, and the screen must still send text afterwards.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		((EditText) a.findViewById(R.id.shuru)).setText("不发图了");
		a.findViewById(R.id.fasong).performClick();
		waitFor(() -> chat.getAdapter().getCount() == n + 1);
		assertEquals(1, message(chat, n).getType());
		assertEquals("不发图了", message(chat, n).getContent());

		backend.down = true;
		// With the backend down, the upload of the picked picture fails, and a toast reports it.
		pickPicture(a, new byte[] { 1 });
		waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A chat screen that has gone hears no more messages. */
	@Test
	public void aClosedChatHearsNoMoreMessages() {
		login(1);
		say("王芳", "医生好");
		ActivityController<YizhenActivity> first = Robolectric.buildActivity(YizhenActivity.class).setup();
		ListView closed = first.get().findViewById(R.id.yizhen_listview);
		waitFor(() -> closed.getAdapter() != null);
		int n = closed.getAdapter().getCount();
		// The first screen is destroyed before the next message is pushed, so only the second
		// screen may receive it.
		first.pause().stop().destroy();

		say("王芳", "还在吗");
		ListView open = Robolectric.buildActivity(YizhenActivity.class).setup().get().findViewById(R.id.yizhen_listview);
		waitFor(() -> open.getAdapter() != null && open.getAdapter().getCount() == n + 1);
		// The destroyed screen's list keeps its old count.
		assertEquals(n, closed.getAdapter().getCount());
	}
}
