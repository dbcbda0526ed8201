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

import java.util.List;

/**
 * Rows for entering ratings. Each RatingBar change is shown beside the bar and reported through
 * huidiao with the item id.
 */
public class PingjiazhongAdapter extends BaseAdapter {
	
	Activity activity;
	List<YishengPingInfo.Yishengping.BaseJudgeDTO> listpingfen;
	TextView judgeNameText,t2;
	RatingBar bar;
	huidiao hui;
	public PingjiazhongAdapter(Activity activity,List<YishengPingInfo.Yishengping.BaseJudgeDTO> listpingfen)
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
		convertView=LayoutInflater.from(activity).inflate(R.layout.pingjia_item1, null);
		judgeNameText=(TextView)convertView.findViewById(R.id.zhunque);
		bar=(RatingBar)convertView.findViewById(R.id.RatingBar2);
		judgeNameText.setText(listpingfen.get(position).getJudgeName());
		final TextView scoreText=(TextView)convertView.findViewById(R.id.text_2);
		// fromUser is ignored, so changes made in code are reported too.
		bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {

				// The raw float is shown, e.g. 3.0 gives "3.0分".
				scoreText.setText(rating+"分");
				// onhuidiao must be called before any rating changes, because hui is used without
				// a null check. The cast truncates, so 3.5 is reported as 3.
				hui.callback(listpingfen.get(position).getId(), (int)rating);
			}
		});
		return convertView;
		
	}
	// Receives the judge item id and the rating chosen for it
	public interface huidiao
	{
		
		void callback(int id,int pingfen);
		
	}
	/**
	 * Only one receiver is kept; a later call replaces the earlier one.
	 */
	public void onhuidiao(huidiao hui)
	{
		this.hui=hui;
	}

}
