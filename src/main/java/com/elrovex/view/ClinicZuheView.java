/*
 * Compound view that shows a clinic's name, address and rating from the cliniczuhe layout. The
 * constructor inflates that layout into this LinearLayout and caches the three child views, which
 * the setters and getters then read and write.
 */
package com.elrovex.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrovex.clinic.R;

public class ClinicZuheView extends LinearLayout{
	TextView nameView,addressView;
	RatingBar bar;
	
	public ClinicZuheView(Context context) {
		super(context);
		this.initView(context);
	}
     
	 
	
	/**
	 * The findViewById calls must follow inflate, since the children exist only once the layout is
	 * attached here.
	 */
	private void initView(Context context) {
		inflate(context,R.layout.cliniczuhe, this);// 将自定义的布局加载到当前ViewGroup中
		
		nameView = (TextView)findViewById(R.id.text_clinicname);
		addressView = (TextView)findViewById(R.id.text_address);
		bar = (RatingBar)findViewById(R.id.ratingBar1);
	}
	
	public void setText(String text){
		nameView.setText(text);
	}
	public String getText(){
		return nameView.getText().toString();
		
	}
	public void setText2(String text){
		addressView.setText(text);
	}
	public String getText2(){
		return addressView.getText().toString();
		
	}
      public void setRating(float num){
    	  bar.setRating(num);
      }
	
	
	
	
}
