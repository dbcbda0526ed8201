/*
 * Shows a fixed single-column list of six experience filters and reports the chosen row's
 * minimum-years value with its label. items and itemsVaule are parallel arrays, so index i of one
 * belongs to index i of the other. The highlight starts on the first row, and a click updates
 * selectedPosition for show() before calling OnSelectListener.
 */
package com.elrovex.publicy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elrovex.clinic.R;

import java.util.Arrays;

/**
 * 道行面板：从业年限。A tap reports (least years, label); 0 years is everyone.
 */
public class ViewRight extends RelativeLayout implements ViewBaseAction {

	private final String[] items = new String[] { "全部", "5年以上", "10年以上",
			"15年以上", "20年以上", "30年以上" };
	/**
	 * Must keep the same length and order as items, because onItemClick indexes both with one
	 * position; for example, position 2 gives ("10", "10年以上").
	 */
	private final String[] itemsVaule = new String[] { "0", "5", "10", "15",
			"20", "30" };
	private ListView mListView;
	private TextAdapter adapter;
	private OnSelectListener mOnSelectListener;
	private int selectedPosition = 0;

	public interface OnSelectListener {
		public void getValue(String years, String showText);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public ViewRight(Context context) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_right));
		mListView = (ListView) findViewById(R.id.listView);
		// Arrays.asList gives a fixed-size view of items, so rows cannot be added to or removed
		// from this panel.
		adapter = new TextAdapter(context, Arrays.asList(items),
				R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		// Set before the adapter is attached, so the first draw already highlights "全部".
		adapter.setSelectedPositionNoNotify(selectedPosition);
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				selectedPosition = position;
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(itemsVaule[position], items[position]);
				}
			}
		});
	}

	public void show() {
		// Scrolls so the last chosen row is in view when the panel opens.
		mListView.setSelection(selectedPosition);
	}

	public void hide() {
	}
}
