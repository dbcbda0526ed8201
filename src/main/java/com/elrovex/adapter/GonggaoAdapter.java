/*
 * Lists a clinic's announcements for ZhensuoxiangActivity, showing the title, contents and send
 * date of each Dongtai. Rows are recycled: the first use of a view inflates gonggao_item and
 * stores a Holder in its tag, and later calls read the tag back, so findViewById runs once per row
 * view.
 */
package com.elrovex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrovex.activity.zhaozhensuo.ZhensuoxiangActivity;
import com.elrovex.clinic.R;
import com.elrovex.info.YishengDongtaiInfo;

import java.util.List;

//事务所公告列表适配器
public class GonggaoAdapter extends BaseAdapter {
	
	ZhensuoxiangActivity activity;
	List<YishengDongtaiInfo.Dongtai> listgonggao;
	/**
	 * Reassigned on every getView call, so it only points at the holder of the row being bound.
	 */
	Holder holder;
	
	public GonggaoAdapter(ZhensuoxiangActivity zhensuoxiangActivity,
			List<YishengDongtaiInfo.Dongtai> listgonggao) {
		this.activity=zhensuoxiangActivity;
		this.listgonggao=listgonggao;
	}
	
	@Override
	public int getCount() {
		return listgonggao.size();
	}

	@Override
	public Object getItem(int position) {
		return listgonggao.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		// A null view means nothing can be recycled; the new row's TextViews are cached in a
		// Holder attached as the view's tag.
		if(view==null){
			view =LayoutInflater.from(activity).inflate(R.layout.gonggao_item,null);
			 holder=new Holder();
			holder.titleText=(TextView) view.findViewById(R.id.biaoti);
			holder.contentsText=(TextView) view.findViewById(R.id.neirong1);
			holder.sendDateText=(TextView) view.findViewById(R.id.faburiq);
			view.setTag(holder);
		}else{
			// A recycled view keeps its old text until the three setText calls below overwrite it
			// with this position's data.
			holder=(Holder) view.getTag();
			
		}

		holder.titleText.setText(listgonggao.get(position).getTitle());
		holder.contentsText.setText(listgonggao.get(position).getContents());
		holder.sendDateText.setText(listgonggao.get(position).getSendDate());

		return view;
	}
	
	/**
	 * Per-row cache of the three TextViews, kept in the row view's tag.
	 */
	class Holder{
		TextView titleText;
		TextView contentsText;
		TextView sendDateText;
	}
	
}
