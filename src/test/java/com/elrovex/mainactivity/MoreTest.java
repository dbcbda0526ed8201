/*
 * Robolectric tests for MoreActivity, which lists a category's signs in sections by first letter,
 * and for its retry panel after a failed answer.
 */
package com.elrovex.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.ClinicBackend;

import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MoreTest extends ClinicTest {

	@Test
	public void groupsTheSortedSignsUnderTheirFirstLetters() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)
				.putExtra("what", "河北省-石家庄市-裕华区-114.52-38.04").putExtra("which", "1")
				.putExtra("id", 1).putExtra("name", "内科杂病");
		MoreActivity a = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.section_list_view);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		// Rebuilds the list as one string: enabled rows are signs, written after " ", and disabled
		// rows are section letters, written after " | ".
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView row = (TextView) adapter.getView(i, null, list).findViewById(
					adapter.isEnabled(i) ? R.id.example_text_view : R.id.list_section_text);
			rows.append(adapter.isEnabled(i) ? " " : " | ").append(row.getText());
		}
		// Signs are sorted by first letter, so 感冒 and 高血压 share the G section.
		assertEquals(" | G 感冒 高血压 | K 咳嗽 | S 失眠 | T 糖尿病 | W 胃痛", rows.toString());
	}

	@Test
	public void aFailedAnswerShowsTheRetryPanel() {
		// Only the sign request fails; the intent carries just which and id.
		backend.register("elementController.getSignsByTypeId", p -> ClinicBackend.fail("500"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class).putExtra("which", "1").putExtra("id", 1);
		MoreActivity a = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
		settle(MoreActivity.class);
		// On failure, the waiting dialog is closed and the retry panel is shown.
		assertFalse(a.selectDialog.isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.relatwifi).getVisibility());
	}
}
