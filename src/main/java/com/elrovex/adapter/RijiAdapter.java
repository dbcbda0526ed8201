/*
 * Fills riji_item rows from a list of diary entries. Recycled rows keep a Holder in their tag, so
 * each row's three TextViews are looked up only once.
 */
package com.elrovex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrovex.activity.jiankang.RijiActivity;
import com.elrovex.clinic.R;
import com.elrovex.info.RijiInfo;

import java.util.List;

/**
 * 疾病日记列表适配器: each row shows an entry's title, date and the start of its text. Row taps
 * are handled by RijiActivity.
 */
public class RijiAdapter extends BaseAdapter {
	RijiActivity activity;
	List<RijiInfo.RijiTiao> list;
	/**
	 * Reassigned on every getView call, so it only means something within that call.
	 */
	Holder holder;

	public RijiAdapter(RijiActivity rijiActivity, List<RijiInfo.RijiTiao> list) {
		this.activity = rijiActivity;
		// Keeps the caller's list itself, not a copy. Changes to it show after
		// notifyDataSetChanged.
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
		// A new row inflates its layout and stores its Holder as the tag. A recycled row reads
		// that Holder back.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.riji_item, null);
			holder = new Holder();
			holder.titleText = (TextView) view.findViewById(R.id.biaoti);
			holder.sendDateText = (TextView) view.findViewById(R.id.riqi);
			holder.contentsText = (TextView) view.findViewById(R.id.neirong);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		holder.titleText.setText(list.get(position).getTitle());
		holder.sendDateText.setText(list.get(position).getSendDate());
		holder.contentsText.setText(list.get(position).getContents());
		return view;
	}

	// 只替换数据, 由调用者刷新
	public void setList(List<RijiInfo.RijiTiao> list) {
		this.list = list;
	}

	class Holder {
		TextView titleText;
		TextView sendDateText;
		TextView contentsText;
	}
}
