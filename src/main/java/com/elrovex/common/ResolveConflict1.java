package com.elrovex.common;

import android.widget.ListView;

/**
 * Another name of ResolveConflict: the same list height fix.
 */
public class ResolveConflict1 {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ResolveConflict.setListViewHeightBasedOnChildren(listView);
	}
}
