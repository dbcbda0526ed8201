/*
 * Builds all of its content in code, with no layout file. A root fills the window, and centred in
 * it is a rounded, translucent dark box holding a spinner above a white caption.
 */
package com.elrovex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 自定义的加载对话框：铺满屏幕，中间一个转圈和“加载中…”。
 */
public class WaitingDialog extends Dialog {

	public WaitingDialog(Context context, int theme) {
		super(context, theme);
		FrameLayout root = new FrameLayout(context);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		// 16 dp is turned into pixels here. On a screen of density 2 this gives 32 px of padding,
		// and the corner radius below is half of that, 16 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		box.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#CC333333"));
		bg.setCornerRadius(pad / 2);
		box.setBackgroundDrawable(bg);
		box.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中…");
		text.setTextColor(Color.WHITE);
		text.setTextSize(14);
		box.addView(text);
		root.addView(box, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The root is set to MATCH_PARENT in both directions so that the box, placed with
		// Gravity.CENTER, sits in the middle of the dialog's window.
		setContentView(root, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
