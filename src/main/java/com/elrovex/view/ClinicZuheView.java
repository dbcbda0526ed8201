package com.elrovex.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrovex.clinic.R;

/**
 * Row showing two texts and a rating. The child views exist only after initView inflates the
 * layout, so setters work once construction is done.
 */
public class ClinicZuheView extends LinearLayout{
	TextView tView,tView2;
	RatingBar bar;
	
	public ClinicZuheView(Context context) {
		super(context);
		this.initView(context);
	}
     
	 
	
	private void initView(Context context) {
		inflate(context,R.layout.cliniczuhe, this);// 将自定义的布局加载到当前ViewGroup中
		
		tView = (TextView)findViewById(R.id.text_clinicname);
		tView2 = (TextView)findViewById(R.id.text_address);
		bar = (RatingBar)findViewById(R.id.ratingBar1);
	}
	
	public void setText(String text){
		tView.setText(text);
	}
	public String getText(){
		return tView.getText().toString();
		
	}
	public void setText2(String text){
		tView2.setText(text);
	}
	public String getText2(){
		return tView2.getText().toString();
		
	}
      public void setRating(float num){
    	  bar.setRating(num);
      }
	
	
	
	
}
