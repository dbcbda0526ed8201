/*
 * Robolectric tests for FoundActivity's two pages (events and news) and for JiankangActivity,
 * which lists one news type with search. Each test builds the activity, waits for the list adapter
 * or calls settle, then checks rows through the inherited row and text helpers. Clicks are checked
 * through the activity that gets started and the "url" or "title" extra it carries. Backend
 * answers are replaced per test with backend.register, edited through backend.find, or cut off
 * with backend.down, to reach the empty, failed and garbage-reply paths.
 */
package com.elrovex.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrovex.activity.jiankang.JiankangActivity;
import com.elrovex.activity.zhenhou.WebviewActivity;
import com.elrovex.adapter.HuodongAdapter;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.elrovex.common.AsyncImageLoaderByPath;
import com.elrovex.common.SaveImage;
import com.elrovex.info.HuodongInfo;
import com.elrovex.publicy.HuodongFragment;
import com.elrovex.publicy.ZixunFragment;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.ClinicBackend;

public class FoundTest extends ClinicTest {

	@Test
	public void eventsPageShowsRunningAndEndedEventsAndOpensTheirPages() {
		FoundActivity a = Robolectric.buildActivity(FoundActivity.class).setup().get();
		ListView events = a.findViewById(R.id.yunxingzhong);
		waitFor(() -> events.getAdapter() != null);

		// Newest first; the second ends today and still runs, the third ended 20 days ago.
		assertEquals(3, events.getAdapter().getCount());
		// Each row's state text is checked, so the events list must hold one row per event: 3
		// items give rows 0, 1 and 2.
		waitFor(() -> events.getChildCount() == 3); // every row is laid out, not only the first
		assertEquals("儿童疫苗接种讲座", text(row(events, 0), R.id.biaoti));
		assertEquals("进行中", text(row(events, 0), R.id.state));
		assertEquals("进行中", text(row(events, 1), R.id.state));
		assertEquals("高血压患者健康讲堂", text(row(events, 2), R.id.biaoti));
		assertEquals("已结束", text(row(events, 2), R.id.state));

		// Clicking the whole row (zongti) of the ended event must still open its page, which is
		// built from the backend's base URL.
		row(events, 2).findViewById(R.id.zongti).performClick();
		assertEquals(backend.baseUrl() + "page/article3.html", started(a, WebviewActivity.class).getStringExtra("url"));
	}

	/** A recycled event row shows the placeholder, then its own picture only, whenever the one it showed before is decoded. */
	@Test
	public void aRecycledEventRowShowsOnlyItsOwnPicture() throws Exception {
		// The pictures as the list saved them before, 10 and 20 pixels wide.
		for (Class<?> c : new Class<?>[] { SaveImage.class, HuodongAdapter.class }) {
			// ALBUM_PATH is a static field, so f.get(null) reads it without an instance;
			// setAccessible is needed because the field is not public here.
			Field f = c.getDeclaredField("ALBUM_PATH");
			f.setAccessible(true);
			// The same two pictures are written under the directory of each class's ALBUM_PATH, so
			// the test passes whichever of the two paths the loader reads.
			File dir = new File((String) f.get(null));
			dir.mkdirs();
			// The widths differ so the final check can tell the pictures apart: 10 means recycle1
			// (position 0), 20 means recycle2 (position 1).
			ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "recycle1.png"));
			ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "recycle2.png"));
		}
		// Both events get the same endTime and differ only in titlePic, so only the picture can
		// change between the two bindings of the row.
		HuodongInfo.Hongdong[] events = new Gson().fromJson("[{\"titlePic\":\"upload/recycle1.png\",\"endTime\":\"2026-01-01\"},"
				+ "{\"titlePic\":\"upload/recycle2.png\",\"endTime\":\"2026-01-01\"}]", HuodongInfo.Hongdong[].class);
		Activity host = Robolectric.buildActivity(FoundActivity.class).setup().get();
		// The adapter is built by hand, so getView can be driven with a chosen convertView and no
		// list layout is involved.
		HuodongAdapter adapter = new HuodongAdapter(host, Arrays.asList(events));
		ListView list = new ListView(host);
		// Position 1 is bound first, so its 20-pixel picture is decoded and shown before the row
		// is recycled.
		View row = adapter.getView(1, null, list);
		ImageView picture = row.findViewById(R.id.tupia);
		settle(AsyncImageLoaderByPath.class);

		// The row is rebound to position 0 and settle is not called, so position 0's 10-pixel
		// decode can still be pending.
		adapter.getView(0, row, list);
		// Right after rebinding, the row must show the morentupian placeholder, not position 1's
		// picture left over from the first binding.
		assertEquals(R.drawable.morentupian, shadowOf(picture.getDrawable()).getCreatedFromResId());
		// The row is reused for position 1 again; any late result for position 0 is handled by the
		// settle that follows.
		adapter.getView(1, row, list);
		settle(AsyncImageLoaderByPath.class);
		// A width of 20 shows the row kept position 1's picture even after position 0's picture
		// was decoded.
		assertEquals(20, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}

	/** A reply that is not the list closes the waiting dialogs of both pages. */
	@Test
	public void eventsAndNewsCloseTheirDialogsWhenTheReplyIsNoList() {
		// One method answers with a failure code and the other with text that is not JSON, so both
		// the failure path and the parse path run.
		backend.register("sysArticleController.getArticle", p -> ClinicBackend.fail("500"));
		backend.register("sysArticleController.selectSysArticleListGrouped", p -> "garbage");
		FoundActivity a = Robolectric.buildActivity(FoundActivity.class).setup().get();
		// Switching to the news tab makes the second page load too, so both pages have opened a
		// waiting dialog.
		a.findViewById(R.id.button_zixun).performClick();
		settle(HuodongFragment.class);
		settle(ZixunFragment.class);
		// Both dialogs were shown, so the loop below checks both of them and not an empty list.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	/** A link is opened as written: with its own scheme and its case kept. */
	@Test
	public void aNewsLinkOpensAsWritten() {
		// isHtml on article 4 is replaced with a full https link in mixed case, so the test fails
		// if the page adds a scheme or changes the case.
		backend.find("sysArticles", "id", 4).put("isHtml", "https://Clinic.example/Health?Id=4");
		FoundActivity a = Robolectric.buildActivity(FoundActivity.class).setup().get();
		a.findViewById(R.id.button_zixun).performClick();
		ListView news = a.findViewById(R.id.find_listview);
		waitFor(() -> news.getAdapter() != null);
		// Row 0 is the group header, so row 1 is the first article in the group.
		row(news, 1).findViewById(R.id.zongti).performClick();
		assertEquals("https://Clinic.example/Health?Id=4", started(a, WebviewActivity.class).getStringExtra("url"));
	}

	@Test
	public void newsPageShowsBannerAndGroupsAndMoreListsTheTypeWithSearch() {
		FoundActivity a = Robolectric.buildActivity(FoundActivity.class).setup().get();
		a.findViewById(R.id.button_zixun).performClick();
		ListView news = a.findViewById(R.id.find_listview);
		waitFor(() -> news.getAdapter() != null);

		// The banner image (image_top) opens its article as soon as the list has loaded.
		a.findViewById(R.id.image_top).performClick();
		assertEquals(backend.baseUrl() + "page/article10.html", started(a, WebviewActivity.class).getStringExtra("url"));

		// 健康资讯 shows its newest three of four, then 养生保健 its two.
		assertEquals(7, news.getAdapter().getCount());
		// 7 rows: a header and 3 articles for 健康资讯, then a header and 2 for 养生保健 (1 + 3 + 1 + 2),
		// so row 4 is the second header and row 5 is its first article.
		assertEquals("健康资讯", text(row(news, 0), R.id.header));
		assertEquals("换季感冒怎样预防", text(row(news, 1), R.id.biaoti));
		assertEquals("养生保健", text(row(news, 4), R.id.header));
		row(news, 5).findViewById(R.id.zongti).performClick();
		assertEquals(backend.baseUrl() + "page/article8.html", started(a, WebviewActivity.class).getStringExtra("url"));

		// Each header row has its own more button (more), which opens JiankangActivity for that
		// type.
		row(news, 0).findViewById(R.id.more).performClick();
		Intent more = started(a, JiankangActivity.class);
		// The title extra joins the type name and a number with "@"; the screen's title shows only
		// the part before "@", as the next lines check.
		assertEquals("健康资讯@2", more.getStringExtra("title"));
		// The captured intent is passed to a new JiankangActivity, so the list screen starts with
		// exactly what the more button sent.
		JiankangActivity j = Robolectric.buildActivity(JiankangActivity.class, more).setup().get();
		assertEquals("健康资讯", ((TextView) j.findViewById(R.id.title_text)).getText().toString());
		ListView list = ((PullToRefreshListView) j.findViewById(R.id.listview_jiankang)).getRefreshableView();
		// Before searching, the list must show all 4 articles of the type and not only the 3 shown
		// on the news page.
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 4);

		((EditText) j.findViewById(R.id.sousuo)).setText("血");
		// Searching "血" narrows the 4 articles to the 2 whose text contains it.
		j.findViewById(R.id.kaishisou).performClick();
		waitFor(() -> rows(list).getCount() == 2);
		assertEquals("体检报告中的血脂怎么看", text(row(list, 0), R.id.biaoti));
		// The list rows open their article through r1 rather than zongti.
		row(list, 1).findViewById(R.id.r1).performClick();
		assertEquals(backend.baseUrl() + "page/article7.html", started(j, WebviewActivity.class).getStringExtra("url"));
		// An empty box lists the whole type again.
		((EditText) j.findViewById(R.id.sousuo)).setText("");
		j.findViewById(R.id.kaishisou).performClick();
		waitFor(() -> rows(list).getCount() == 4);
	}

	/** A reload that fails after a good load shows the retry panel, not the old list. */
	@Test
	public void aFailedReloadOfATypeShowsTheRetryPanel() {
		// The activity is started with only the title extra that the more button would send.
		JiankangActivity j = Robolectric.buildActivity(JiankangActivity.class, new Intent().putExtra("title", "健康资讯@2")).setup().get();
		settle(JiankangActivity.class);
		// The first load already succeeded, so the retry below is the only request that fails.
		backend.down = true;
		j.findViewById(R.id.jiazai).performClick();
		settle(JiankangActivity.class);
		// The retry panel must be visible even though rows from the earlier load exist.
		assertEquals(View.VISIBLE, j.findViewById(R.id.relatwifi).getVisibility());
	}
}
