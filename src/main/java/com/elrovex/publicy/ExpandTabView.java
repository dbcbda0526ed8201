package com.elrovex.publicy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 筛选栏：一排标签，点一个标签在栏下展开它的面板，再点一次或选中后收起。
 * Panels that implement ViewBaseAction are told when they are shown and hidden.
 */
public class ExpandTabView extends LinearLayout {

	private static final int COLOR_NORMAL = Color.parseColor("#333333");
	private static final int COLOR_SELECTED = Color.parseColor("#2E7D32");

	private ArrayList<TextView> mTabs = new ArrayList<TextView>();
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private PopupWindow popupWindow;
	/**
	 * Index of the tab whose panel is open, -1 when none is.
	 */
	private int selectPosition = -1;

	public ExpandTabView(Context context) {
		super(context);
		init();
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * One tab per title, each opening the view at the same index.
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		onPressBack();
		removeAllViews();
		mTabs.clear();
		mViewArray = viewArray;
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < viewArray.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(textArray.get(i));
			tab.setTextSize(15);
			tab.setTextColor(COLOR_NORMAL);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setPadding(pad / 2, pad, pad / 2, pad);
			tab.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					toggle(position);
				}
			});
			addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			mTabs.add(tab);
		}
	}

	public void setTitle(String valueText, int position) {
		if (position < mTabs.size()) {
			mTabs.get(position).setText(valueText);
		}
	}

	public String getTitle(int position) {
		if (position < mTabs.size()) {
			return mTabs.get(position).getText().toString();
		}
		return "";
	}

	/**
	 * Closes the open panel; true if one was open.
	 */
	public boolean onPressBack() {
		if (selectPosition < 0) {
			return false;
		}
		int position = selectPosition;
		selectPosition = -1;
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		mTabs.get(position).setTextColor(COLOR_NORMAL);
		if (mViewArray.get(position) instanceof ViewBaseAction) {
			((ViewBaseAction) mViewArray.get(position)).hide();
		}
		return true;
	}

	/**
	 * Opens the tab's panel below the bar, closing the one open; tapping the open tab closes it.
	 */
	private void toggle(int position) {
		boolean wasOpen = position == selectPosition;
		onPressBack();
		if (wasOpen) {
			return;
		}
		View panel = mViewArray.get(position);
		if (panel.getParent() instanceof ViewGroup) {
			((ViewGroup) panel.getParent()).removeView(panel);
		}
		int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.6);
		popupWindow = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, height);
		// Not focusable, so the back key reaches the activity, whose onBackPressed calls
		// onPressBack.
		popupWindow.setFocusable(false);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		selectPosition = position;
		mTabs.get(position).setTextColor(COLOR_SELECTED);
		popupWindow.showAsDropDown(this);
		if (panel instanceof ViewBaseAction) {
			((ViewBaseAction) panel).show();
		}
	}
}
