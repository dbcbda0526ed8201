/*
 * Tests two share paths from the diary screens. One builds the system share chooser from a diary
 * entry. The other shares a record to doctors picked from a list, with the fake backend failing
 * part way.
 */
package com.elrovex.activity.jiankang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elrovex.adapter.FenxiangAdapter;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends ClinicTest {

	@Test
	public void diaryShareOpensTheShareChooserWithItsText() {
		login(1);
		// As the diary list opens an entry.
		Intent entry = new Intent().putExtra("name", "李明").putExtra("rijitiao",
				"{\"id\":1,\"title\":\"血压记录\",\"contents\":\"早上135/85，晚上128/80，按时服药。\",\"sendDate\":\"2026-11-01 08:00:00\"}");
		RijioverActivity a = Robolectric.buildActivity(RijioverActivity.class, entry).setup().get();
		a.findViewById(R.id.image_right).performClick();

		// The started intent is a chooser, and the ACTION_SEND intent it offers sits in
		// EXTRA_INTENT.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("我是分享文本\nhttp://sharesdk.cn", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** A share to a doctor that fails after one that worked shows the network panel, not a second success. */
	@Test
	public void aFailedShareToADoctorShowsNoSuccess() {
		login(1);
		Intent record = new Intent().putExtra("rijitiao", "{\"id\":1,\"dcid\":1}");
		RijiFengxiangActivity a = Robolectric.buildActivity(RijiFengxiangActivity.class, record).setup().get();
		a.findViewById(R.id.kaishisou).performClick();
		ListView doctors = (ListView) a.findViewById(R.id.fenxiang_listview);
		waitFor(() -> count(doctors) > 1);
		// The first share succeeds and adds one toast. With the backend down, the second share
		// must add no toast and show the relatwifi panel instead.
		row(doctors, 0).findViewById(R.id.xuan).performClick();
		settle(FenxiangAdapter.class);
		assertEquals(1, ShadowToast.shownToastCount());
		backend.down = true;
		row(doctors, 1).findViewById(R.id.xuan).performClick();
		settle(FenxiangAdapter.class);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.relatwifi).getVisibility());
	}
}
