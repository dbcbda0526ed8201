package com.elrovex.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrovex.activity.jiankang.JiankangActivity;
import com.elrovex.activity.zhenhou.WebviewActivity;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FoundTest extends ClinicTest {

	/** The list's own adapter, without the header and footer a pull-to-refresh list adds. */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The row's view as the list would show it. */
	static View row(ListView list, int position) {
		return rows(list).getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The url of the web page the activity opened next. */
	static String openedPage(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("url");
	}

	@Test
	public void eventsPageShowsRunningAndEndedEventsAndOpensTheirPages() {
		FoundActivity a = Robolectric.buildActivity(FoundActivity.class).setup().get();
		ListView events = a.findViewById(R.id.yunxingzhong);
		waitFor(() -> events.getAdapter() != null);

		// Newest first; the second ends today and still runs, the third ended 20 days ago.
		assertEquals(3, events.getAdapter().getCount());
		assertEquals("儿童疫苗接种讲座", text(row(events, 0), R.id.biaoti));
		assertEquals("进行中", text(row(events, 0), R.id.state));
		assertEquals("进行中", text(row(events, 1), R.id.state));
		assertEquals("高血压患者健康讲堂", text(row(events, 2), R.id.biaoti));
		assertEquals("已结束", text(row(events, 2), R.id.state));

		row(events, 2).findViewById(R.id.zongti).performClick();
		assertEquals(backend.baseUrl() + "page/article3.html", openedPage(a));
	}

	@Test
	public void newsPageShowsBannerAndGroupsAndMoreListsTheTypeWithSearch() {
		FoundActivity a = Robolectric.buildActivity(FoundActivity.class).setup().get();
		a.findViewById(R.id.button_zixun).performClick();
		ListView news = a.findViewById(R.id.find_listview);
		waitFor(() -> news.getAdapter() != null);

		a.findViewById(R.id.image_top).performClick();
		assertEquals(backend.baseUrl() + "page/article10.html", openedPage(a));

		// 健康资讯 shows its newest three of four, then 养生保健 its two.
		ListAdapter groups = news.getAdapter();
		assertEquals(7, groups.getCount());
		assertEquals("健康资讯", text(row(news, 0), R.id.header));
		assertEquals("换季感冒怎样预防", text(row(news, 1), R.id.biaoti));
		assertEquals("养生保健", text(row(news, 4), R.id.header));
		row(news, 5).findViewById(R.id.zongti).performClick();
		assertEquals(backend.baseUrl() + "page/article8.html", openedPage(a));

		row(news, 0).findViewById(R.id.more).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		assertEquals("健康资讯@2", more.getStringExtra("title"));
		JiankangActivity j = Robolectric.buildActivity(JiankangActivity.class, more).setup().get();
		assertEquals("健康资讯", ((TextView) j.findViewById(R.id.title_text)).getText().toString());
		ListView list = ((PullToRefreshListView) j.findViewById(R.id.listview_jiankang)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 4);

		((EditText) j.findViewById(R.id.sousuo)).setText("血");
		j.findViewById(R.id.kaishisou).performClick();
		waitFor(() -> rows(list).getCount() == 2);
		assertEquals("体检报告中的血脂怎么看", text(row(list, 0), R.id.biaoti));
		row(list, 1).findViewById(R.id.r1).performClick();
		assertEquals(backend.baseUrl() + "page/article7.html", openedPage(j));
	}
}
