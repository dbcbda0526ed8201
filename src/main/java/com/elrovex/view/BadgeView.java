/*
 * Styles a TextView as a small rounded red label with white text and attaches it to a target view
 * when show() runs. The constructor sets sizes scaled by display density, and setBadgePosition
 * picks between top-right placement and vertically centred right placement. show() then picks how
 * to insert the badge from the target's type and its parent. The badge's text is set through the
 * usual TextView methods.
 */
package com.elrovex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 未读数角标：一个红底白字的小圆标，show() 时挂到目标view上。
 * Position 2 is the target's top right corner; 0 is the right end of the target, centred
 * vertically (a list row).
 */
public class BadgeView extends TextView {

	public static final int POSITION_CENTER_RIGHT = 0;
	public static final int POSITION_TOP_RIGHT = 2;

	/**
	 * Fixed at construction; show() puts the badge inside this view or beside it in a wrapper.
	 */
	private final View target;
	/**
	 * Any value other than POSITION_CENTER_RIGHT is treated as top right by show().
	 */
	private int badgePosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		float density = context.getResources().getDisplayMetrics().density;
		int padH = (int) (5 * density);
		int padV = (int) (1 * density);
		setPadding(padH, padV, padH, padV);
		setTextColor(Color.WHITE);
		setTextSize(11);
		setGravity(Gravity.CENTER);
		// A minimum width of 18dp with a 9dp corner radius rounds the ends, so a short badge reads
		// as a circle or a pill.
		setMinWidth((int) (18 * density));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#E53935"));
		bg.setCornerRadius(9 * density);
		setBackgroundDrawable(bg);
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
	}

	/**
	 * Adds the badge inside the target when it is a FrameLayout or RelativeLayout, else wraps the
	 * target in a FrameLayout in its parent; a target without parent that is a ViewGroup gets the
	 * badge as its last child.
	 */
	public void show() {
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		// Gravity for the two FrameLayout cases; the RelativeLayout case uses layout rules
		// instead.
		int gravity = badgePosition == POSITION_CENTER_RIGHT ? Gravity.RIGHT
				| Gravity.CENTER_VERTICAL : Gravity.RIGHT | Gravity.TOP;
		ViewParent parent = target.getParent();
		// The target's own type is checked before its parent, so a RelativeLayout or FrameLayout
		// target holds the badge itself and is never wrapped.
		if (target instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(badgePosition == POSITION_CENTER_RIGHT ? RelativeLayout.CENTER_VERTICAL
					: RelativeLayout.ALIGN_PARENT_TOP);
			lp.setMargins(margin, margin, margin, margin);
			((RelativeLayout) target).addView(this, lp);
		} else if (target instanceof FrameLayout) {
			((FrameLayout) target).addView(this, frameParams(gravity, margin));
		} else if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			// The index and layout params are read before removal so the wrapper takes the
			// target's exact slot and size in the parent.
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			group.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			// The target fills the wrapper, and the badge is added after it so the badge draws on
			// top.
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this, frameParams(gravity, margin));
			group.addView(container, index, targetParams);
		} else if (target instanceof ViewGroup) {
			// Reached only when the target has no ViewGroup parent; LinearLayout params are used
			// whatever kind of ViewGroup the target is.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.setMargins(margin, margin, margin, margin);
			((ViewGroup) target).addView(this, lp);
		}
		setVisibility(View.VISIBLE);
	}

	/**
	 * Shared by both FrameLayout cases: wrap-content size, the given gravity and the same margin
	 * on all four sides.
	 */
	private FrameLayout.LayoutParams frameParams(int gravity, int margin) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
		lp.setMargins(margin, margin, margin, margin);
		return lp;
	}
}
