/*
 * Shows a points record list from JifenActivity, one row per entry with its name, "x" followed by
 * its count, and its points value as text.
 */
package com.elrovex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrovex.activity.jiuzhen.JifenActivity;
import com.elrovex.clinic.R;
import com.elrovex.info.JifenInfo;

import java.util.List;

public class JifenAdapter extends BaseAdapter{
	
	JifenActivity activity;
	List<JifenInfo.Jifen> list;
	/**
	 * Overwritten on every getView call.
	 */
	TextView nameText,countText,pointsText;

	public JifenAdapter(JifenActivity activity, List<JifenInfo.Jifen> list) {
		this.activity=activity;
		this.list=list;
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
			// A new row is inflated on every call and convertView is never reused. The text view
			// fields only point at the most recently built row.
			View	row = LayoutInflater.from(activity).inflate(R.layout.jifen_item, null);
			nameText=(TextView) row.findViewById(R.id.mingcheng);
			countText=(TextView) row.findViewById(R.id.number);
			pointsText=(TextView) row.findViewById(R.id.jiajian);
			
			nameText.setText(list.get(position).getName());
			// A count of 3 is shown as "x3".
			countText.setText("x"+list.get(position).getCounts());
			// Concatenating with "" turns the points value into its string form before it is set
			// as text.
			pointsText.setText(list.get(position).getGot()+"");
		
		
		return row;
	}

}
