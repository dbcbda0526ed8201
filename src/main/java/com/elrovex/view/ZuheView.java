/*
 * Compound view holding one text label from the zuhe_item layout. The layout is inflated into this
 * LinearLayout in the constructor, and the setters and getter work on that cached TextView.
 */
package com.elrovex.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrovex.clinic.R;

public class ZuheView extends LinearLayout{
	TextView tView;
	
	public ZuheView(Context context) {
		super(context);
		this.initView(context);
	}
     
	 
	
	private void initView(Context context) {
		inflate(context,R.layout.zuhe_item, this);// 将自定义的布局加载到当前ViewGroup中
		
		tView = (TextView)findViewById(R.id.name);
	}
	
	
	public void setText(String text){
		tView.setText(text);
	}
	public void setTextColor(int color){
		tView.setTextColor(color);
	}
	public String getText(){
		return tView.getText().toString();
	}
}
