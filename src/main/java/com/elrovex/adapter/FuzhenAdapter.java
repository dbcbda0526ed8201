/*
 * Builds the reminder list once, in the constructor, and renders one row per saved reminder. The
 * list is read through two layers of preferences: the user name from "test", then a preferences
 * file named after that user.
 */
package com.elrovex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jpushdemo.MyReceiver;
import com.example.jpushdemo.Tuisonglei;
import com.elrovex.clinic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 回访提醒列表: the reminders MyReceiver saved for the logged-in user (per-user preferences,
 * key "list") whose title starts with the label 回访提醒. Each row shows the content and the
 * rest of the title (the time).
 */
public class FuzhenAdapter extends BaseAdapter {
	Context context;
	List<Tuisonglei> list;
	TextView contentText;
	TextView timeText;

	public FuzhenAdapter(Context context) {
		this.context = context;
		list = new ArrayList<Tuisonglei>();
		SharedPreferences shared = context.getSharedPreferences("test", Context.MODE_PRIVATE);
		// Picks the per-user file. If no name is stored this is "", and a file with that name is
		// opened instead.
		String usenumber = shared.getString("name", "");
		String liststr = context.getSharedPreferences(usenumber, Context.MODE_PRIVATE)
				.getString("list", "");
		if (!liststr.equals("")) {
			try {
				// A list that cannot be decoded is caught below and leaves the adapter empty.
				List<Tuisonglei> all = MyReceiver.String2SceneList(liststr);
				for (int i = 0; i < all.size(); i++) {
					String title = all.get(i).getTitle();
					// The first space-separated word must equal the label exactly. "回访提醒 09:30"
					// matches, but "回访提醒:09:30" does not.
					if (title != null && title.split(" ")[0].equals("回访提醒")) {
						list.add(all.get(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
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
		// A fresh row is inflated on every call, and convertView is never reused. contentText and
		// timeText only ever hold the latest row's views.
		convertView = LayoutInflater.from(context).inflate(R.layout.xiao, null);
		contentText = (TextView) convertView.findViewById(R.id.hhh);
		timeText = (TextView) convertView.findViewById(R.id.erqi);
		contentText.setText(list.get(position).getContent());
		// 标题是 "回访提醒    时间", 去掉标签只显示时间
		timeText.setText(list.get(position).getTitle().substring("回访提醒".length()).trim());
		return convertView;
	}
}
