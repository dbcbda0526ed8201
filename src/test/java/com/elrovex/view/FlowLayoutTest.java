/*
 * Measures and lays out a FlowLayout with five equal children, checking that it wraps them into
 * rows and counts each child's margins and the container's padding.
 */
package com.elrovex.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.View.MeasureSpec;

import com.elrovex.clinic.ClinicTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FlowLayoutTest extends ClinicTest {

	@Test
	public void wrapsRowsCountingMarginsAndPadding() {
		FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
		flow.setPadding(10, 10, 10, 10);
		// Each child takes 40 x 30 with its margins: two fit in the 90 left inside the padding.
		for (int i = 0; i < 5; i++) {
			MarginLayoutParams lp = new MarginLayoutParams(30, 20);
			lp.setMargins(5, 5, 5, 5);
			flow.addView(new View(flow.getContext()), lp);
		}
		// AT_MOST 110 leaves 90 inside the padding, so each row takes two children, and the width
		// shrinks to 80 plus 20 of padding.
		flow.measure(MeasureSpec.makeMeasureSpec(110, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(2 * 40 + 20, flow.getMeasuredWidth());
		assertEquals(3 * 30 + 20, flow.getMeasuredHeight());
		flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
		// Each child starts at padding plus margin, 15, then steps 40 across and 30 down; the
		// fifth starts the third row at 15,75.
		int[][] at = { { 15, 15 }, { 55, 15 }, { 15, 45 }, { 55, 45 }, { 15, 75 } };
		for (int i = 0; i < 5; i++) {
			View child = flow.getChildAt(i);
			assertEquals("child " + i, at[i][0] + "," + at[i][1] + " 30x20", child.getLeft() + "," + child.getTop()
					+ " " + child.getWidth() + "x" + child.getHeight());
		}
	}
}
