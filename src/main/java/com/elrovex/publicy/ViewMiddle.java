/*
 * Shows a single-column category picker in which row i displays list[i] and reports listid[i].
 * setList rebuilds both lists with the "全部" entry first, followed by one row per KeleiInfo.Kelei
 * in input order. It then puts the highlight back on the first row and redraws. A click stores the
 * position for show() and passes the row's id and name to OnSelectListener.
 */
package com.elrovex.publicy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elrovex.clinic.R;
import com.elrovex.info.KeleiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 类别面板：第一项“全部”（id -1），其后是各科类。A tap reports (id, name).
 */
public class ViewMiddle extends RelativeLayout implements ViewBaseAction {

	private ListView mListView;
	private TextAdapter adapter;
	private OnSelectListener mOnSelectListener;
	/**
	 * Parallel to listid: the name at index i belongs to the id at index i.
	 */
	private List<String> list = new ArrayList<String>();
	private List<String> listid = new ArrayList<String>();
	/**
	 * Row to scroll to in show(); TextAdapter keeps its own copy for the highlight.
	 */
	private int selectedPosition = 0;

	public interface OnSelectListener {
		public void getValue(String id, String showText);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public ViewMiddle(Context context, List<KeleiInfo.Kelei> listke) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_right));
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new TextAdapter(context, list, R.drawable.choose_item_right,
				R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				selectedPosition = position;
				if (mOnSelectListener != null) {
					// Position 0 gives ("-1", "全部"), and position i + 1 gives the id and name of
					// listke's element i.
					mOnSelectListener.getValue(listid.get(position), list.get(position));
				}
			}
		});
		// Called after the adapter and listener exist, because setList calls adapter methods.
		setList(listke);
	}

	/**
	 * Replaces the categories; "全部" with id "-1" stays first.
	 */
	public void setList(List<KeleiInfo.Kelei> listke) {
		list.clear();
		listid.clear();
		list.add("全部");
		listid.add("-1");
		for (int i = 0; i < listke.size(); i++) {
			list.add(listke.get(i).getName());
			// Ids are kept as strings so the "-1" entry and the category ids share one list.
			listid.add(String.valueOf(listke.get(i).getId()));
		}
		// Any refresh puts the highlight back on "全部".
		selectedPosition = 0;
		adapter.setSelectedPositionNoNotify(selectedPosition);
		adapter.notifyDataSetChanged();
	}

	public void show() {
		// Scrolls so the last chosen row is in view when the panel opens.
		mListView.setSelection(selectedPosition);
	}

	public void hide() {
	}
}
