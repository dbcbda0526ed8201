/*
 * Builds a two-column region picker from two flat lists: cities in shi, and districts in qu that
 * point to a city through their superid. setList copies both lists and rebuilds the city names,
 * and showDistricts rebuilds the district names for cityPosition. Both adapters read these name
 * lists directly and are told to redraw after each change. A city click moves cityPosition and
 * refills the right column, and a district click joins the current city name and the district name
 * for OnSelectListener.
 */
package com.elrovex.publicy;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elrovex.clinic.R;
import com.elrovex.info.DingweiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区面板：左边是市，右边是所选市的区（第一项“全部”即整个市）。
 * A tap on a district reports "city-district".
 */
public class ViewLeft extends RelativeLayout implements ViewBaseAction {

	private ListView cityListView;
	private ListView districtListView;
	private TextAdapter cityAdapter;
	private TextAdapter districtAdapter;
	private OnSelectListener mOnSelectListener;
	/**
	 * Copies from the last setList call; cityPosition indexes shi, and districts are matched to
	 * that city by superid.
	 */
	private List<DingweiInfo.Dingwei> shi = new ArrayList<DingweiInfo.Dingwei>();
	private List<DingweiInfo.Dingwei> qu = new ArrayList<DingweiInfo.Dingwei>();
	/**
	 * Names shown in the two lists; districtNames always starts with "全部".
	 */
	private List<String> cityNames = new ArrayList<String>();
	private List<String> districtNames = new ArrayList<String>();
	/**
	 * Index into both shi and cityNames of the highlighted city; setList resets it to 0.
	 */
	private int cityPosition = 0;

	public interface OnSelectListener {
		public void getValue(String showText);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public ViewLeft(Context context, List<DingweiInfo.Dingwei> listshi,
			List<DingweiInfo.Dingwei> listqu) {
		super(context);
		init(context);
		// init must run first, because setList calls showDistricts, which uses both adapters and
		// the district ListView.
		setList(listshi, listqu, null);
	}

	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_region, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_right));
		cityListView = (ListView) findViewById(R.id.listView);
		districtListView = (ListView) findViewById(R.id.listView2);
		cityAdapter = new TextAdapter(context, cityNames,
				R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		cityAdapter.setTextSize(17);
		districtAdapter = new TextAdapter(context, districtNames,
				R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		districtAdapter.setTextSize(17);
		cityListView.setAdapter(cityAdapter);
		districtListView.setAdapter(districtAdapter);
		cityAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// TextAdapter has already highlighted the clicked row; showDistricts sets that
				// same position again and clears the district highlight.
				cityPosition = position;
				showDistricts();
			}
		});
		districtAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// For example, with cityNames ["A", "B"] and cityPosition 1, a tap on district row
				// 0 reports "B-全部".
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(cityNames.get(cityPosition) + "-"
							+ districtNames.get(position));
				}
			}
		});
	}

	/**
	 * Replaces the cities (level 2) and districts (level 3) and shows the first city's
	 * districts. The lists are copied, so the caller may clear its own.
	 */
	public void setList(List<DingweiInfo.Dingwei> listshi,
			List<DingweiInfo.Dingwei> listqu, Activity activity) {
		shi = new ArrayList<DingweiInfo.Dingwei>(listshi);
		qu = new ArrayList<DingweiInfo.Dingwei>(listqu);
		cityNames.clear();
		for (int i = 0; i < shi.size(); i++) {
			cityNames.add(shi.get(i).getName());
		}
		// Each refresh returns the selection to the first city, even when the previously chosen
		// city is still in the list.
		cityPosition = 0;
		showDistricts();
	}

	/**
	 * Fills the right list with "全部" and the districts whose superid is the selected city's id.
	 */
	private void showDistricts() {
		districtNames.clear();
		// With no cities, or an index past the end, the right column stays empty and does not even
		// get "全部".
		if (cityPosition < shi.size()) {
			int cityId = shi.get(cityPosition).getId();
			districtNames.add("全部");
			for (int i = 0; i < qu.size(); i++) {
				// A district whose superid equals no city's id never appears in either column.
				if (qu.get(i).getSuperid() == cityId) {
					districtNames.add(qu.get(i).getName());
				}
			}
		}
		cityAdapter.setSelectedPositionNoNotify(cityPosition);
		cityAdapter.notifyDataSetChanged();
		// -1 leaves no district highlighted after a city change, so an index from the previous
		// city cannot mark a row of the new list.
		districtAdapter.setSelectedPositionNoNotify(-1);
		districtAdapter.notifyDataSetChanged();
		// Scrolls the right column back to its top for the new city.
		districtListView.setSelection(0);
	}

	public void show() {
		// Scrolls the city column so the selected city is in view when the panel opens.
		cityListView.setSelection(cityPosition);
	}

	public void hide() {
	}
}
