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

/**
 * Adapter for the points records, with one row per JifenInfo.Jifen.
 */
public class JifenAdapter extends BaseAdapter{
	
	JifenActivity activity;
	List<JifenInfo.Jifen> list;
	TextView t1,t2,t3;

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
			// A new row is inflated on every call and convertView is never reused. The fields t1
			// to t3 only point at the most recently built row.
			View	convertView1 = LayoutInflater.from(activity).inflate(R.layout.jifen_item, null);
			t1=(TextView) convertView1.findViewById(R.id.mingcheng);
			t2=(TextView) convertView1.findViewById(R.id.number);
			t3=(TextView) convertView1.findViewById(R.id.jiajian);
			
			t1.setText(list.get(position).getName());
			t2.setText("x"+list.get(position).getCounts());
			// Appending "" turns the value into text. Passing an int to setText would be read as a
			// string resource id.
			t3.setText(list.get(position).getGot()+"");
		
		
		return convertView1;
	}

}
