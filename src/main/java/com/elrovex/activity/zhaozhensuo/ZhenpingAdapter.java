/*
 * Shows one row per rating entry of a clinic: the judge name, the score formatted to at most one
 * decimal with "分" appended, and the same score on a RatingBar.
 */
package com.elrovex.activity.zhaozhensuo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrovex.clinic.R;
import com.elrovex.info.ZhensuoPingInfo;

import java.text.DecimalFormat;
import java.util.List;

public class ZhenpingAdapter extends BaseAdapter {

	ZhensuoxiangActivity activity;
	List<ZhensuoPingInfo.Zhensuoping> list;

	/**
	 * These fields are reassigned on every getView call, so they only ever point at the views of
	 * the most recently built row.
	 */
	TextView nameText, scoreText;
	RatingBar bar;

	public ZhenpingAdapter(ZhensuoxiangActivity zhensuoxiangActivity,
			List<ZhensuoPingInfo.Zhensuoping> list) {
		this.activity = zhensuoxiangActivity;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call because convertView is not reused.
		View view = LayoutInflater.from(activity).inflate(R.layout.pingjia_item, null);
		nameText = (TextView) view.findViewById(R.id.zhunque);
		scoreText = (TextView) view.findViewById(R.id.text_2);
		bar = (RatingBar) view.findViewById(R.id.RatingBa2);
		nameText.setText(list.get(position).getJudgeName());
		// "#.#" keeps at most one decimal and drops a trailing zero: 4.0 shows as "4" and 3.56 as
		// "3.6".
		DecimalFormat df = new DecimalFormat("#.#");
		
		scoreText.setText(df.format(list.get(position).getJudgeValue()) + "分");
		bar.setRating(list.get(position).getJudgeValue());
		return view;
	}

}
