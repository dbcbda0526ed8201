package com.elrovex.activity.jiankang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.ClinicBackend;

import com.elrovex.activity.jiuzhen.FankuiliaoActivity;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;

public class HealthRulesTest extends ClinicTest {

	@Before
	public void login() {
		prefs("test").edit().putString("name", "13912345678").putString("id", "1").putString("familyId", "1").commit();
	}

	/** As a picker (here yu 6) a tap hands the member back with the result code yu; six members hide 添加. */
	@Test
	public void aPickerHandsBackTheTappedMemberAndSixMembersLeaveNoRoomToAdd() {
		for (String name : new String[] { "李爷爷", "李奶奶", "李叔叔", "李阿姨" }) {
			backend.table("families").add(ClinicBackend.row("id", backend.nextId("families"), "userId", 1, "name", name));
		}
		Intent start = new Intent(RuntimeEnvironment.getApplication(), TianjiaActivity.class).putExtra("yu", 6);
		TianjiaActivity members = Robolectric.buildActivity(TianjiaActivity.class, start).setup().get();
		ListView list = (ListView) members.findViewById(R.id.tianjia_listview);
		waitFor(() -> count(list) == 6);
		assertEquals(View.GONE, members.findViewById(R.id.tianjia).getVisibility());
		list.performItemClick(row(list, 1), 1, 1);
		assertTrue(members.isFinishing());
		assertEquals(6, shadowOf(members).getResultCode());
		assertTrue(shadowOf(members).getResultIntent().getStringExtra("cheng").contains("\"name\":\"李小雨\""));
	}

	@Test
	public void aMemberWithoutANameIsRefused() {
		TianjiazhongActivity add = Robolectric.buildActivity(TianjiazhongActivity.class).setup().get();
		add.findViewById(R.id.haole).performClick();
		waitFor(() -> "失误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertEquals(5, backend.table("families").size());
	}

	@Test
	public void aDiaryNoteNeedsAMemberATitleAndContents() {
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
