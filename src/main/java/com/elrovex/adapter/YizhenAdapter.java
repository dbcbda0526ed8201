/*
 * Renders chat messages, showing the sender name on the left with either text for type 1 or a
 * loaded image for type 2. While drawing a row it checks the message for an "@" mention of the
 * name given to setUserName and toasts once per message, remembering shown messages in told.
 * Tapping a sender name passes that name to the Huidiao registered through onhuidiao.
 */
package com.elrovex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.elrovex.clinic.R;
import com.elrovex.common.UrlCommon;
import com.elrovex.publicy.BitmapCache;
import com.elrovex.yizhen.Yegou;
import com.elrovex.yizhen.YizhenActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YizhenAdapter extends BaseAdapter{
	TextView leftText,rightText,leftName,rightName;
	List<Yegou> list;
	YizhenActivity activity;
	ImageView leftImage,	rightImage;
	ImageLoader imageLoader;
	String name="";
	/** The messages whose mention toast has been shown. */
	Set<Yegou> told = new HashSet<Yegou>();
	public YizhenAdapter(List<Yegou> list, YizhenActivity activity) {

		this.list=list;
		this.activity=activity;
		imageLoader=new ImageLoader(ExampleApplication.getHttpQueue(), new BitmapCache());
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
		// Every call inflates a fresh row, so views hidden in the layout stay hidden unless a type
		// below shows them.
		View view=LayoutInflater.from(activity).inflate(R.layout.liao_item1, null);
		leftText=(TextView) view.findViewById(R.id.yishuo);
		rightText=(TextView) view.findViewById(R.id.woshuo);
		leftImage=(ImageView) view.findViewById(R.id.yitu);
		rightImage=(ImageView) view.findViewById(R.id.wotu);
		leftName=(TextView) view.findViewById(R.id.yiname);
		rightName=(TextView) view.findViewById(R.id.woname);
		// For every '@' in the content, the word after the first '@' (up to a space) is compared
		// with the name given to setUserName. A match shows a toast the first time the message is
		// drawn, e.g. "hi @li x" checks "li".
		char[] chars=list.get(position).getContent().toCharArray();
		for(int i=0;i<chars.length;i++){
			if('@'==chars[i]){
				String[] parts=list.get(position).getContent().split("@");
				// Content with nothing after its '@' signs, e.g. "hi@", splits to one part and is
				// skipped.
				if(parts.length<2){
					continue;
				}
				String[] words=parts[1].split(" ");
				if(words[0].equals(name)&&told.add(list.get(position))){
					Toast.makeText(activity, list.get(position).getName()+"@了你", Toast.LENGTH_SHORT).show();
				}
			}
		}
			// Messages of other types show no name, text or image.
			if(list.get(position).getType()==1){
				leftName.setText(list.get(position).getName());
				leftText.setText(list.get(position).getContent());
				leftText.setVisibility(View.VISIBLE);
			}else if(list.get(position).getType()==2){
				leftName.setText(list.get(position).getName());
				leftImage.setVisibility(View.VISIBLE);
				ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
						leftImage, R.drawable.ic_launcher,
						R.drawable.ic_launcher);
				// The image is loaded from the base URL plus the content path, decoded at most 200
				// wide and 300 high, with the launcher icon as placeholder and error image.
				imageLoader.get(UrlCommon.BASEURL + list.get(position).getContent(),
						imageListener,200,300);
			}
		leftName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView nameView=(TextView) v;
				String clickedName=nameView.getText().toString();
				// hui must be registered before a name is tapped, since it is called directly.
				hui.callback(clickedName);
			}
		});
		return view;
	}

	/**
	 * Replaces the message list without notifying the view.
	 */
	public void setList(List<Yegou> li) {
		list=li;
		
	}
	
	public interface Huidiao{
		void callback(String name);
	}
	Huidiao hui;
	/**
	 * Name that mentions are compared with, up to the first space after '@'.
	 */
	public void setUserName(String name) {
		this.name=name;
	}

	public void onhuidiao(Huidiao hui){
		this.hui=hui;
	}
}
