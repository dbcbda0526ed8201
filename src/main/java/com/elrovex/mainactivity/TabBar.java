package com.elrovex.mainactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.elrovex.clinic.R;

/**
 * The bottom bar (layout tab_bar) that joins the three roots: 首页, 发现 and 个人中心.
 */
public class TabBar {
	private static final int[] IDS = { R.id.tab_home, R.id.tab_found, R.id.tab_personal };
	private static final Class<?>[] ROOTS = { HomeActivity.class, FoundActivity.class, PersonalActivity.class };

	/**
	 * Shows the bar of the root's layout and marks its item (current: R.id.tab_home, tab_found or
	 * tab_personal); the other two bring their root to the front.
	 */
	public static void bind(final Activity activity, int current) {
		activity.findViewById(R.id.tab_bar).setVisibility(View.VISIBLE);
		for (int i = 0; i < IDS.length; i++) {
			TextView tab = (TextView) activity.findViewById(IDS[i]);
			if (IDS[i] == current) {
				tab.setTextColor(Color.parseColor("#2E7D32"));
				tab.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				final Class<?> root = ROOTS[i];
				tab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, root);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						activity.startActivity(intent);
					}
				});
			}
		}
	}
}
