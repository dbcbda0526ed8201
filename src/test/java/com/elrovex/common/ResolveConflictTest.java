/*
 * Checks that ResolveConflict.setListViewHeightBasedOnChildren sets a ListView's layout height to
 * the sum of its measured rows, the dividers between them and its vertical padding. It also checks
 * that rows are measured at the list's inner width once the list has been laid out. The rows'
 * heights are fixed, or derived from the width they are measured at, so that width can be read
 * back from the result.
 */
package com.elrovex.common;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elrovex.clinic.ClinicTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ResolveConflictTest extends ClinicTest {

	/** A list of rows of the given heights; a row of height 0 is 1200 / its width high (20 unbounded). */
	private static ListView list(Integer... heights) {
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		// A starting height of 10 ensures any other height must come from the method.
		list.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
		list.setAdapter(new ArrayAdapter<Integer>(list.getContext(), 0, heights) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				return new View(parent.getContext()) {
					@Override
					protected void onMeasure(int widthSpec, int heightSpec) {
						int width = MeasureSpec.getSize(widthSpec);
						// Fixed heights win; otherwise width 40 gives 1200 / 40 = 30, and an
						// unmeasured width 0 gives 20.
						int height = getItem(position) > 0 ? getItem(position) : width == 0 ? 20 : 1200 / width;
						setMeasuredDimension(width, height);
					}
				};
			}
		});
		return list;
	}

	@Test
	public void setsTheHeightOfAllRowsDividersAndPadding() {
		ListView list = list(30, 50, 20);
		list.setDividerHeight(3);
		list.setPadding(0, 4, 0, 6);
		ResolveConflict.setListViewHeightBasedOnChildren(list);
		// Three rows have two dividers: 100 + 6 + 10 = 116.
		assertEquals(30 + 50 + 20 + 2 * 3 + 4 + 6, list.getLayoutParams().height);

		// Rows are measured at the list's width (less its padding) once it has one.
		ListView wide = list(0);
		ResolveConflict.setListViewHeightBasedOnChildren(wide);
		// Before layout the list has width 0, so the row measures 20 and there is no padding.
		assertEquals(20, wide.getLayoutParams().height);
		wide.setPadding(5, 0, 15, 0);
		wide.layout(0, 0, 60, 10);
		ResolveConflict.setListViewHeightBasedOnChildren(wide);
		// A width of 60 less 5 + 15 padding leaves 40, so the row measures 1200 / 40 = 30.
		assertEquals(1200 / 40, wide.getLayoutParams().height);
	}
}
