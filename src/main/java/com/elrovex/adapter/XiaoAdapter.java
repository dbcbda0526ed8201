package com.elrovex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jpushdemo.Tuisonglei;
import com.elrovex.clinic.R;
import com.elrovex.mainactivity.XiaoxiActivity;

import java.util.List;

/**
 * Pushed messages, each showing its content and two fields taken from its title.
 */
public class XiaoAdapter extends BaseAdapter {
	
	XiaoxiActivity activity;
	List<Tuisonglei> showSceneList;
	TextView contentText;
	TextView timeText;
	public XiaoAdapter(XiaoxiActivity xiaoxiActivity,
			List<Tuisonglei> showSceneList)
	{
		this.activity=xiaoxiActivity;
		this.showSceneList=showSceneList;
	}
	@Override
	public int getCount() {
		return showSceneList.size();
	}

	@Override
	public Object getItem(int position) {
		return showSceneList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView=LayoutInflater.from(activity).inflate(R.layout.xiao, null);
		contentText=(TextView)convertView.findViewById(R.id.hhh);
		timeText=(TextView)convertView.findViewById(R.id.erqi);
		contentText.setText(showSceneList.get(position).getContent());
		String title=showSceneList.get(position).getTitle();
		// The title must have at least six space-separated fields, and fields 4 and 5 are shown;
		// e.g. "a b c d E F" shows "E F". Fewer fields throw ArrayIndexOutOfBoundsException.
		String[] fields=title.split(" ");
		timeText.setText(fields[4]+" "+fields[5]);
		return convertView;
		
	}

}
