/*
 * Backs a ListView with one TextView per string, giving the row whose index equals
 * selectedPosition the selectedDrawable background and every other row the itemSelector
 * background. The adapter reads the caller's list directly, so its owner changes that list and
 * then calls notifyDataSetChanged. A row click records its position as selected, redraws the list
 * so the highlight moves, and then hands the click to the registered OnItemClickListener.
 */
package com.elrovex.publicy;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉面板里的文字列表：选中的一行用 selectedDrawable 作背景，其余用 itemSelector。
 */
public class TextAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, not copied: ViewLeft and ViewMiddle clear and refill this same list
	 * object and then ask for a redraw.
	 */
	private List<String> mList;
	private int selectedDrawable;
	private int itemSelector;
	/**
	 * Passed to TextView.setTextSize on every bind, so the unit is scaled pixels; the panels raise
	 * it to 17.
	 */
	private float textSize = 15;
	/**
	 * -1 matches no row, so nothing is highlighted until a row is clicked or a position is set.
	 */
	private int selectedPosition = -1;
	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	public TextAdapter(Context context, List<String> list, int selectedDrawable,
			int itemSelector) {
		mContext = context;
		mList = list;
		this.selectedDrawable = selectedDrawable;
		this.itemSelector = itemSelector;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	/**
	 * Marks the row as selected without redrawing the list.
	 */
	public void setSelectedPositionNoNotify(int position) {
		// Callers that already show the list follow this with notifyDataSetChanged, as
		// showDistricts and ViewMiddle.setList do.
		selectedPosition = position;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view;
		// A view is built only once and then recycled, so text, size, background and listener
		// below are applied on every bind; otherwise a reused view would keep an earlier row's
		// values.
		if (convertView == null) {
			view = new TextView(mContext);
			// 12dp in pixels; for example density 2.0 gives pad 24, so the left padding is 48 and
			// the other sides 24.
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			view.setPadding(pad * 2, pad, pad, pad);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setTextColor(Color.parseColor("#333333"));
			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			view = (TextView) convertView;
		}
		view.setTextSize(textSize);
		view.setText(mList.get(position));
		view.setBackgroundResource(position == selectedPosition ? selectedDrawable
				: itemSelector);
		// A new listener on each bind captures this row's position; keeping the old one would
		// report the position the recycled view had before.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedPosition = position;
				// Redraws every row so the old highlight is cleared and the clicked row gets
				// selectedDrawable before the listener runs.
				notifyDataSetChanged();
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}
			}
		});
		return view;
	}
}
