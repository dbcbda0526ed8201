/*
 * Shows the given array of strings as a list, one row per string, using the souli text view of
 * each inflated lishi_item layout.
 */
package com.elrovex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrovex.clinic.R;

public class LishiAdapter extends BaseAdapter {

	Activity activity;
	String lishi[];
	/**
	 * Holds the text view of the row bound most recently.
	 */
	TextView textView;

	public LishiAdapter(Activity sousuoActivity, String lishi[]) {
		this.activity = sousuoActivity;
		this.lishi = lishi;
	}

	@Override
	public int getCount() {

		return lishi.length;
	}

	@Override
	public Object getItem(int position) {
		return lishi[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(R.layout.lishi_item,
				null);
		textView = (TextView) view.findViewById(R.id.souli);
		textView.setText(lishi[position]);


		return view;
	}
}
