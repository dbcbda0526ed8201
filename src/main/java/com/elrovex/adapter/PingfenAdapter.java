package com.elrovex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrovex.clinic.R;
import com.elrovex.info.YishengPingInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Read-only list of judge items: each row shows the item name, its score as text and the same
 * score as stars.
 */
public class PingfenAdapter extends BaseAdapter {
	
	Activity activity;
	List<YishengPingInfo.Yishengping.BaseJudgeDTO> listpingfen;
	TextView judgeNameText,scoreText;
	RatingBar bar;
	public PingfenAdapter(Activity activity,List<YishengPingInfo.Yishengping.BaseJudgeDTO> listpingfen)
	{
		this.activity=activity;
		this.listpingfen=listpingfen;
	}
	@Override
	public int getCount() {
		return listpingfen.size();
	}

	@Override
	public Object getItem(int position) {
		return listpingfen.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so the shared
		// judgeNameText, scoreText and bar fields only ever point at the latest row.
		convertView=LayoutInflater.from(activity).inflate(R.layout.pingjia_item, null);
		judgeNameText=(TextView)convertView.findViewById(R.id.zhunque);
		scoreText=(TextView)convertView.findViewById(R.id.text_2);
		bar=(RatingBar)convertView.findViewById(R.id.RatingBa2);
		judgeNameText.setText(listpingfen.get(position).getJudgeName());
		// "#.#" keeps at most one decimal and drops a trailing zero, e.g. 4.5 gives "4.5分" and 4.0
		// gives "4分".
		DecimalFormat df=new DecimalFormat("#.#"); 
		scoreText.setText(df.format(listpingfen.get(position).getJudgeValue())+"分");
	
		bar.setRating(listpingfen.get(position).getJudgeValue());
		return convertView;
		
	}

}
