/*
 * Fills yizhentiao_item rows with a free clinic's title and description. Recycled rows keep a
 * Holder in their tag, so the two TextViews are looked up only once.
 */
package com.elrovex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrovex.clinic.R;
import com.elrovex.info.YizhenInfo;
import com.elrovex.yizhen.YizhenXiangActivity;

import java.util.List;

/**
 * 往期义诊列表: each row shows an ended free clinic's title and description. Row taps are
 * handled by YizhenXiangActivity.
 */
public class YizhentiaoAdapter extends BaseAdapter {
	YizhenXiangActivity activity;
	List<YizhenInfo.Yizhen> list;
	Holder holder;

	public YizhentiaoAdapter(YizhenXiangActivity yizhenXiangActivity, List<YizhenInfo.Yizhen> list) {
		this.activity = yizhenXiangActivity;
		// Kept as given, and this adapter has no method to replace it. The list must not be null,
		// because getCount reads its size.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Inflates and tags a Holder only for a new row; a recycled row reads it back from its
		// tag.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.yizhentiao_item, null);
			holder = new Holder();
			holder.titleText = (TextView) view.findViewById(R.id.biaoti);
			holder.descriptionText = (TextView) view.findViewById(R.id.jianjie);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		holder.titleText.setText(list.get(position).getTitle());
		holder.descriptionText.setText(list.get(position).getDescription());
		return view;
	}

	class Holder {
		TextView titleText;
		TextView descriptionText;
	}
}
