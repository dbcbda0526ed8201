package com.elrovex.mainactivity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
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

	@Test
	public void eventsPageShowsRunningAndEndedEventsAndOpensTheirPages() {
		FoundActivity a = Robolectric.buildActivity(FoundActivity.class).setup().get();
		ListView events = a.findViewById(R.id.yunxingzhong);
		waitFor(() -> events.getAdapter() != null);

		// Newest first; the second ends today and still runs, the third ended 20 days ago.
		assertEquals(3, events.getAdapter().getCount());
		waitFor(() -> events.getChildCount() == 3); // every row is laid out, not only the first
		assertEquals("儿童疫苗接种讲座", text(row(events, 0), R.id.biaoti));
		assertEquals("进行中", text(row(events, 0), R.id.state));
		assertEquals("进行中", text(row(events, 1), R.id.state));
		assertEquals("高血压患者健康讲堂", text(row(events, 2), R.id.biaoti));
		assertEquals("已结束", text(row(events, 2), R.id.state));

		row(events, 2).findViewById(R.id.zongti).performClick();
		assertEquals(backend.baseUrl() + "page/article3.html", started(a, WebviewActivity.class).getStringExtra("url"));
	}

	@Test
	public void newsPageShowsBannerAndGroupsAndMoreListsTheTypeWithSearch() {
		FoundActivity a = Robolectric.buildActivity(FoundActivity.class).setup().get();
		a.findViewById(R.id.button_zixun).performClick();
		ListView news = a.findViewById(R.id.find_listview);
		waitFor(() -> news.getAdapter() != null);

		a.findViewById(R.id.image_top).performClick();
		assertEquals(backend.baseUrl() + "page/article10.html", started(a, WebviewActivity.class).getStringExtra("url"));

		// 健康资讯 shows its newest three of four, then 养生保健 its two.
		assertEquals(7, news.getAdapter().getCount());
		assertEquals("健康资讯", text(row(news, 0), R.id.header));
		assertEquals("换季感冒怎样预防", text(row(news, 1), R.id.biaoti));
		assertEquals("养生保健", text(row(news, 4), R.id.header));
		row(news, 5).findViewById(R.id.zongti).performClick();
		assertEquals(backend.baseUrl() + "page/article8.html", started(a, WebviewActivity.class).getStringExtra("url"));

		row(news, 0).findViewById(R.id.more).performClick();
		Intent more = started(a, JiankangActivity.class);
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
		assertEquals(backend.baseUrl() + "page/article7.html", started(j, WebviewActivity.class).getStringExtra("url"));
		// An empty box lists the whole type again.
		((EditText) j.findViewById(R.id.sousuo)).setText("");
		j.findViewById(R.id.kaishisou).performClick();
		waitFor(() -> rows(list).getCount() == 4);
	}
}
