package com.elrovex.activity.jiankang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShareTest extends ClinicTest {

	@Test
	public void diaryShareOpensTheShareChooserWithItsText() {
		login(1);
		// As the diary list opens an entry.
		Intent entry = new Intent().putExtra("name", "李明").putExtra("rijitiao",
				"{\"id\":1,\"title\":\"血压记录\",\"contents\":\"早上135/85，晚上128/80，按时服药。\",\"sendDate\":\"2026-11-01 08:00:00\"}");
		RijioverActivity a = Robolectric.buildActivity(RijioverActivity.class, entry).setup().get();
		a.findViewById(R.id.image_right).performClick();

		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("我是分享文本\nhttp://sharesdk.cn", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
