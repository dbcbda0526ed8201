package com.elrovex.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView放在ScrollView里时，按全部行的高度设置ListView的高度。
 */
public class ResolveConflict {

	/**
	 * Measures every row of the adapter at the list's width (unbounded while the list has no
	 * width yet) and sets the list's height to the rows, the dividers between them and the
	 * padding.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int widthSpec = listView.getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(
				listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight(),
				View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int count = listAdapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(widthSpec, heightSpec);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}
}
