/*
 * Builds the six rows of the personal menu by pairing each label with the icon at the same index.
 * At construction it looks up the current user's name in the prefs file "test" and sums five
 * counts from that user's own prefs file. The second row shows that total in a badge when it is
 * above zero.
 */
package com.elrovex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrovex.clinic.R;
import com.elrovex.mainactivity.PersonalActivity;
import com.elrovex.view.BadgeView;

public class PersonalAdapter extends BaseAdapter {
	// 第一个页面条目数组
	private String tiaomu[] = { "家庭成员", "消息中心", "健康档案", "疾病日记", "用药提醒", "积分详情" };
	/**
	 * Icons matched to tiaomu by index. getCount uses this array's length, so both arrays need six
	 * entries.
	 */
	private int pics[] = { R.drawable.jiatingchengyuan,
			R.drawable.personalxiaoxizhongxin, R.drawable.personaljiankangdangan,
			R.drawable.personaljibingriji, R.drawable.personalyongyaotixing, R.drawable.personaljifen };
	private PersonalActivity activity;

	String usenumber;
	SharedPreferences sharedPreferencess;
	/**
	 * Per-user counts and their sum, read once. They do not change until a new adapter is built.
	 */
	int fz, yy, fs, pj, xt, unreadTotal;
	BadgeView badge;

	public PersonalAdapter(PersonalActivity activity) {
		this.activity = activity;
		// Prefs file "test" stores the current user under "name". That value names a per-user
		// prefs file whose counts (default 0) are summed into unreadTotal once, at construction.
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"test", Context.MODE_PRIVATE);
		usenumber = sharedPreferences.getString("name", "");
		sharedPreferencess = activity.getSharedPreferences(usenumber, Context.MODE_PRIVATE);
		fz = sharedPreferencess.getInt("fz", 0);
		yy = sharedPreferencess.getInt("yy", 0);
		fs = sharedPreferencess.getInt("fs", 0);
		pj = sharedPreferencess.getInt("pj", 0);
		xt = sharedPreferencess.getInt("xt", 0);
		unreadTotal = fz + yy + fs + xt + pj;
	}

	@Override
	public int getCount() {
		return pics.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.person_list_item, null);

		LinearLayout meitiao = (LinearLayout) view.findViewById(R.id.meitiao);
		ImageView imageView = (ImageView) view.findViewById(R.id.biaozhi);
		TextView textView = (TextView) view.findViewById(R.id.tiaomu);

		imageView.setImageResource(pics[position]);
		textView.setText(tiaomu[position]);
		// Only the second row, labelled 消息中心, can show the badge. A new BadgeView is attached to
		// that row's layout on each bind while the total is positive.
		if (position == 1) {
			if (unreadTotal > 0) {
				badge = new BadgeView(activity, meitiao);
				badge.setBadgePosition(BadgeView.POSITION_CENTER_RIGHT);// 标注出现的位置
				badge.setText(String.valueOf(unreadTotal));
				badge.show();
			} 
		}
		return view;
	}

}
