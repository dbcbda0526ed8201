package com.elrovex.activity.jiuzhen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
		for (int i = 11; i <= 20; i++) {
			backend.table("visits").add(ClinicBackend.row("id", 100 + i, "userId", 1, "familyId", 1, "doctorId", 3, "clinicId", 2,
					"visitDate", "2025-01-" + i));
		}
		ActivityController<JiuzhenActivity> screen = Robolectric.buildActivity(JiuzhenActivity.class).setup();
		PullToRefreshListView pulled = (PullToRefreshListView) screen.get().findViewById(R.id.jiuzhen_listview);
		ListView list = pulled.getRefreshableView();
		waitFor(() -> count(list) == 10);
		pull(pulled);
		waitFor(() -> count(list) == 13);
		assertEquals("服务时间：2025-01-11", text(row(list, 12), R.id.textView1));
		screen.pause().resume();
		waitFor(() -> count(list) == 10);
	}

	/** The chat shows the newest ten messages; a pull down puts the older ones above them. */
	@Test
	public void olderFeedbackMessagesComeOnAPullDown() throws Exception {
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
		pull(pulled);
		waitFor(() -> count(list) == 13);
		assertEquals("服药三天了，咳嗽好些了吗？", text(row(list, 0), R.id.yishuo));
		assertEquals("第1条", text(row(list, 3), R.id.yishuo));
	}
}
