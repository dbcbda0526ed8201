/*
 * Robolectric tests that drive the doctor's sub-screens (intro, clinics, articles and reviews)
 * against the test backend inherited from ClinicTest. Each screen is started through
 * YishengxiangTest.start with the doctor row from YishengxiangTest.doctor under the "list" extra.
 * Every UI step is followed by waitFor or settle before anything is asserted, because the screens
 * load their data asynchronously. The assertions read either the views or the backend's tables,
 * such as favourites, reports and usefuls. Failure cases replace a backend handler with register
 * before the activity starts, so that its first request already gets the failing answer.
 */
package com.elrovex.activity.zhaoyisheng;

import static com.elrovex.activity.zhaoyisheng.YishengxiangTest.doctor;
import static com.elrovex.activity.zhaoyisheng.YishengxiangTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ClinicBackend;

import com.elrovex.activity.jiankang.WenZhangActivity;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class DoctorSubpagesTest extends ClinicTest {

	/** The doctor page's intro, clinics and articles; an article's favourite on and off. */
	@Test
	public void introClinicsAndArticles() {
		login(1);
		YishengJieshaoActivity intro = start(YishengJieshaoActivity.class, "list", doctor(1)).get();
		// The intro text arrives after the activity is set up, so the test polls until it begins
		// with the expected prefix instead of reading it once.
		waitFor(() -> ((TextView) intro.findViewById(R.id.neirong)).getText().toString().startsWith("河北省名中医"));
		ZhenxinActivity clinics = start(ZhenxinActivity.class, "list", doctor(1)).get();
		ListView clinicList = (ListView) clinics.findViewById(R.id.zhenxin_listview);
		waitFor(() -> clinicList.getAdapter() != null);
		// texts joins the given view's text across the list rows with commas, so two clinics
		// compare as one "a,b" string.
		assertEquals("裕华中医馆,长安中医馆", texts(clinicList, R.id.text_clinicname));

		ZuixinActivity articles = start(ZuixinActivity.class, "list", doctor(1)).get();
		ListView articleList = (ListView) articles.findViewById(R.id.zuixi_listview);
		waitFor(() -> articleList.getAdapter() != null);
		assertEquals("冬季养生话进补,失眠的中医调理", texts(articleList, R.id.biaoti));
		// Position 1 is the second article, "失眠的中医调理", which is the title the opened article
		// screen must show below.
		articleList.performItemClick(articleList.getAdapter().getView(1, null, articleList), 1, 1);
		// The click only queues an intent, so the article screen is built from that intent to
		// check that its extras carry the chosen article.
		Intent read = shadowOf(articles).getNextStartedActivity();
		WenZhangActivity article = Robolectric.buildActivity(WenZhangActivity.class, read).setup().get();
		assertEquals("失眠的中医调理", ((TextView) article.findViewById(R.id.biaoyi)).getText().toString());
		// Settling before the first tap lets the article's favourite state load, so the tap
		// toggles from a known state.
		settle(WenZhangActivity.class);
		article.findViewById(R.id.image_right).performClick();
		settle(WenZhangActivity.class);
		// The first tap stores one favourite for the clicked article (artId 2), and the second tap
		// below must remove it again.
		assertEquals(1, backend.findAll("favourites", "artId", 2).size());
		article.findViewById(R.id.image_right).performClick();
		settle(WenZhangActivity.class);
		assertTrue(backend.findAll("favourites", "artId", 2).isEmpty());
	}

	/** The doctor's clinics answered with an error code: the waiting dialog closes. */
	@Test
	public void clinicsFailed() {
		// The handler is registered before start, so the very first clinics request already fails.
		backend.register("clinicController.selfCenter", p -> ClinicBackend.fail("500"));
		ZhenxinActivity a = start(ZhenxinActivity.class, "list", doctor(1)).get();
		settle(ZhenxinActivity.class);
		// selectDialog is the waiting dialog; it must be closed on the error path as well, not
		// only on success.
		assertFalse(a.selectDialog.isShowing());
	}

	/** Reviews: the ratings, the consult time, the comments with the doctor's reply; like once and report. */
	@Test
	public void reviews() {
		// User 3 is logged in, so the likes below are stored under userId 3, which is what the
		// usefuls assertions query.
		login(3);
		YishengpingActivity a = start(YishengpingActivity.class, "list", doctor(1)).get();
		ListView comments = (ListView) a.findViewById(R.id.yiping_listview);
		waitFor(() -> comments.getAdapter() != null);
		ListView ratings = (ListView) a.findViewById(R.id.list_pingjia);
		assertEquals("医术水平,服务态度", texts(ratings, R.id.zhunque));
		assertEquals("18分钟", ((TextView) a.findViewById(R.id.text_5)).getText().toString());
		assertEquals("大师回复:按时服药，注意早睡。", ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.yihuifu)).getText().toString());

		// The same row view is kept so that, after the click, its own like count and report button
		// can be read and tapped.
		View row = comments.getAdapter().getView(2, null, comments);
		row.findViewById(R.id.l1).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", ((TextView) row.findViewById(R.id.hhh)).getText().toString());
		// A repeat tap on an already liked row must not add a like, and the assertions at the end
		// expect only two stored likes for user 3 after these three taps.
		row.findViewById(R.id.l1).performClick();
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.l1).performClick();
		comments.getAdapter().getView(1, null, comments).findViewById(R.id.l1).performClick();

		row.findViewById(R.id.jubao).performClick();
		// The report prompt is the latest alert dialog, and its content view is the EditText that
		// takes the reason.
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(report).getView()).setText("广告");
		report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> backend.find("reports", "reason", "广告") != null);
		// The reported comment is the one in row 2, whose id reaches the backend as contentId 5.
		assertEquals(5, ((Number) backend.find("reports", "reason", "广告").get("contentId")).intValue());
		assertEquals(2, backend.findAll("usefuls", "userId", 3).size());
		assertEquals(5, ((Number) backend.findAll("usefuls", "userId", 3).get(1).get("judgeId")).intValue());
	}

	/** A redrawn earlier row keeps a liked row from a second like; a liked row's view reused for one not liked, with no likes, shows neither. */
	@Test
	public void redrawnAndReusedCommentRows() {
		login(3);
		YishengpingActivity a = start(YishengpingActivity.class, "list", doctor(1)).get();
		ListView comments = (ListView) a.findViewById(R.id.yiping_listview);
		waitFor(() -> comments.getAdapter() != null);
		View row = comments.getAdapter().getView(2, null, comments);
		row.findViewById(R.id.l1).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// Redrawing row 0 between the like and the second tap must not reset what the liked row 2
		// remembers, so its count stays at "1".
		comments.getAdapter().getView(0, null, comments);
		row.findViewById(R.id.l1).performClick();
		assertEquals("1", ((TextView) row.findViewById(R.id.hhh)).getText().toString());

		View liked = comments.getAdapter().getView(0, null, comments);
		// Passing row 0's view as convertView makes the adapter reuse it for row 1, so the adapter
		// must clear the like icon and count that row 0 had set.
		comments.getAdapter().getView(1, liked, comments);
		assertNull(((ImageView) liked.findViewById(R.id.dianzan)).getDrawable());
		assertEquals("", ((TextView) liked.findViewById(R.id.hhh)).getText().toString());
	}

	/** Pulling for more offline closes the footer and keeps the network bar, also after a page came. */
	@Test
	public void moreCommentsOffline() {
		YishengpingActivity a = start(YishengpingActivity.class, "list", doctor(1)).get();
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) a.findViewById(R.id.scrollview);
		settle(YishengpingActivity.class);
		// With the backend marked down, each request fails like an offline one.
		backend.down = true;
		// The scroll view is put into its refreshing state first, so the assertion below shows
		// that the failed load ends it.
		scroll.setRefreshing(false);
		pull(scroll);
		settle(YishengpingActivity.class);
		assertFalse(scroll.isRefreshing());
		// One page is loaded online in between, so the last offline pull checks that the network
		// bar still shows once data has been loaded.
		backend.down = false;
		pull(scroll);
		settle(YishengpingActivity.class);
		backend.down = true;
		pull(scroll);
		settle(YishengpingActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.relatwifi).getVisibility());
	}

	/** A comment tag narrows the comments to its page 1; pulling up brings the next page of the same tag. */
	@Test
	public void reviewTagsAndPages() {
		YishengpingActivity a = start(YishengpingActivity.class, "list", doctor(1)).get();
		ListView comments = (ListView) a.findViewById(R.id.yiping_listview);
		waitFor(() -> comments.getAdapter() != null);
		// Page 1 holds three comments, and the pull adds the single comment of page 2, making
		// four.
		assertEquals(3, comments.getAdapter().getCount());
		pull((PullToRefreshScrollView) a.findViewById(R.id.scrollview));
		waitFor(() -> comments.getAdapter().getCount() == 4);
		ViewGroup tags = (ViewGroup) a.findViewById(R.id.flowlayout);
		assertEquals(3, tags.getChildCount());
		// The third tag narrows the list back to its own page 1, which has two comments.
		tags.getChildAt(2).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertTrue(texts(comments, R.id.neirong).contains("胃痛调理了一个月"));
		pull((PullToRefreshScrollView) a.findViewById(R.id.scrollview));
		// The second pull asks past the tag's last page, so the "没有更多" toast appears and the count
		// stays at 2.
		pull((PullToRefreshScrollView) a.findViewById(R.id.scrollview));
		waitFor(() -> "没有更多".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, comments.getAdapter().getCount());
	}
}
