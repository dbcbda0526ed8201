/*
 * Draws one extra header view over the top of the list, outside the list's normal children.
 * setPinnedHeaderView supplies that view, onMeasure sizes it and onLayout places it at the top.
 * configureHeaderView then sets the header's offset, alpha and visibility from the adapter's state
 * for a position. dispatchDraw paints the header after the rows, and only while the last state was
 * visible or pushed up.
 */
package com.elrovex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：当前分组的标题固定在列表顶部，下一组标题到来时把它顶上去。
 * The adapter says, through PinnedHeaderAdapter, whether the header shows at a position and fills
 * it in; SectionListAdapter calls configureHeaderView from its onScroll.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int MAX_ALPHA = 255;

	/**
	 * Set only when the adapter given to setAdapter implements PinnedHeaderAdapter; when it is
	 * null, configureHeaderView returns at once and the header is not drawn.
	 */
	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	/**
	 * Read by dispatchDraw; stays false until configureHeaderView finds a visible or pushed-up
	 * state.
	 */
	private boolean mHeaderViewVisible;
	/**
	 * Measured size, reused each time the header is laid out.
	 */
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// A faded edge would show through the header.
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
			if (mHeaderView.getLayoutParams() == null) {
				mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter
				: null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child of the list, so it is measured here against the list's own
			// specs.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			// Applies the header state again after each layout, since the first visible row may
			// have changed.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Asks the adapter how the header stands at this position (the first visible one) and lets
	 * it fill the header; a pushed-up header moves up with the last row of its section and fades.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			// The header is laid out again only when an earlier push-up moved it.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int y = 0;
			int alpha = MAX_ALPHA;
			if (firstView != null) {
				int bottom = firstView.getBottom();
				int headerHeight = mHeaderView.getHeight();
				// Once the first row's bottom is at or below the header's height, y stays 0 and
				// alpha stays full.
				if (bottom < headerHeight) {
					// For example, with a 60px header and the first row's bottom at 20, y = -40,
					// so the header sits 40px above the top, and alpha = 255 * 20 / 60 = 85.
					y = bottom - headerHeight;
					alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
				}
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
		// Redraws so dispatchDraw picks up the new visibility and position.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows, using the list's drawing time, so the header covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
