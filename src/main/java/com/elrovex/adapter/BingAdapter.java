/*
 * Fills a list with a file's service records, one inflated bing_item row per Bingli in the
 * supplied list. The family name comes from the single Dangan passed to the constructor, so it is
 * the same on every row.
 */
package com.elrovex.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrovex.clinic.R;
import com.elrovex.info.BinglisInfo;
import com.elrovex.info.DanganInfo;

import java.util.List;

public class BingAdapter extends BaseAdapter {
	FragmentActivity activity;
	List<BinglisInfo.Bingli> list;
	TextView familyNameText;
	TextView recordNameText;
	TextView chiefText;
	TextView recordDateText;
	DanganInfo.Dangan dangan;

	/**
	 * The list is held, not copied, so changes to it show after the adapter is notified; count,
	 * item and id all index into it, and the id is simply the position.
	 */
	public BingAdapter(FragmentActivity fragmentActivity,
			List<BinglisInfo.Bingli> openbinglis, DanganInfo.Dangan dangan) {
		this.activity = fragmentActivity;
		this.list = openbinglis;
		this.dangan = dangan;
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
	public View getView(int position, View view, ViewGroup viewGroup) {
		// The recycled view argument is ignored and a new row is inflated on every call. The
		// TextView fields therefore only point at the row built most recently.
		view = LayoutInflater.from(activity).inflate(R.layout.bing_item, null);
		familyNameText = (TextView) view.findViewById(R.id.iii);
		recordNameText = (TextView) view.findViewById(R.id.shijian);
		chiefText = (TextView) view.findViewById(R.id.bingqing);
		recordDateText = (TextView) view.findViewById(R.id.rizi);
		/** 数据内容 **/
		familyNameText.setText(dangan.getFamilyName());
		// The record name is shown after a "服务号：" (service number) prefix; the complaint and date
		// are shown as they are.
		recordNameText.setText("服务号："+list.get(position).getRecordName());
		chiefText.setText(list.get(position).getChief());
		recordDateText.setText(list.get(position).getRecordDate());
		return view;
	}
}
