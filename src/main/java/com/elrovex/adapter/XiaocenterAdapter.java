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
import com.elrovex.mainactivity.XiaoxiCenterActivity;
import com.elrovex.view.BadgeView;

/**
 * Five fixed message categories, each with an icon and a badge for its unread count.
 */
public class XiaocenterAdapter extends BaseAdapter {
	
	XiaoxiCenterActivity activity;
	private String[] names = {"回访提醒", "预约提醒",
			"评价消息","互动消息", "系统消息" };
	/**
	 * Must match names in length and order, since both are indexed by the same position.
	 */
	private int[] imgs = {R.drawable.clock,R.drawable.icq, R.drawable.rss, R.drawable.myspace, R.drawable.wind};
	private TextView tiaomu;
	private ImageView biaozhi;
	SharedPreferences sharedPreferencess;
	private LinearLayout meitiao;
	String usenumber;
	BadgeView badge;
	int fz,yy,fs,pj,xt;
	public XiaocenterAdapter(XiaoxiCenterActivity xiaoxiCenterActivity)
	{
		this.activity=xiaoxiCenterActivity;
		
		SharedPreferences shared=activity.getSharedPreferences("test", Context.MODE_PRIVATE);
		usenumber=shared.getString("name", "");
		// Unread counts are stored per user
		sharedPreferencess=activity.getSharedPreferences(usenumber, Context.MODE_PRIVATE);
		// Counts are read once here; later changes appear only in a newly created adapter.
		fz=sharedPreferencess.getInt("fz",0);
		yy=sharedPreferencess.getInt("yy", 0);
		fs=sharedPreferencess.getInt("fs", 0);
		pj=sharedPreferencess.getInt("pj", 0);
		xt=sharedPreferencess.getInt("xt", 0);
		
	}
	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView=LayoutInflater.from(activity).inflate(R.layout.person_list_item, null);
		tiaomu=(TextView)convertView.findViewById(R.id.tiaomu);
		biaozhi=(ImageView)convertView.findViewById(R.id.biaozhi);
		meitiao=(LinearLayout)convertView.findViewById(R.id.meitiao);
		tiaomu.setText(names[position]);
		biaozhi.setImageResource(imgs[position]);
		int unread=0;
		// The mapping follows the names order: row 2 takes pj and row 3 takes fs, unlike the order
		// of the fields.
		if(position==0)
		{
			unread=fz;
		}else if(position==1)
		{
			unread=yy;
		}else if(position==2)
		{
			unread=pj;
		}else if(position==3)
		{
			unread=fs;
		}else if(position==4)
		{
			unread=xt;
		}
		// A badge appears only for a positive count. Rows are freshly inflated, so a row with zero
		// never keeps an old badge.
		if(unread>0){
			badge=new BadgeView(activity, meitiao);
			badge.setBadgePosition(BadgeView.POSITION_CENTER_RIGHT);
			badge.setText(String.valueOf(unread));
			badge.show();
		}
		
		return convertView;
	}

}
