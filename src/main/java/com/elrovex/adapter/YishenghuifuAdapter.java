/*
 * Lists doctor replies, one row per consultation, with send date, doctor name, a content summary
 * and the doctor's avatar, and badges rows that have new messages. For each consultation it keeps
 * a message count in the "AskRecord" preferences under doctorId + "A" + creditId. Tapping a row
 * stores the current count there and opens ZixunLiaoActivity with the consultation serialized to
 * JSON. On later draws, a stored nonzero count lower than the current one yields a badge with the
 * difference.
 */
package com.elrovex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.google.gson.Gson;
import com.elrovex.activity.jiuzhen.ZixunLiaoActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.DoctorHuifuInfo;
import com.elrovex.info.ZixunjiluInfo;
import com.elrovex.publicy.BitmapCache;
import com.elrovex.view.BadgeView;
import com.elrovex.wenyisheng.AskDoctorsActivitytwo;

import java.util.List;

public class YishenghuifuAdapter extends BaseAdapter{
	List<DoctorHuifuInfo.Doctorhui> listhui;
	AskDoctorsActivitytwo activity;
	TextView shijian,nameText,contentsText;
	ImageLoader imageLoader;
	Bitmap bitmap;
	ImageView photo;
	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor editor;
	BadgeView badge;
	int familyId;
	String familyName;
	RelativeLayout relat;
	Gson gson;
	ZixunjiluInfo.Zixuntiao zixuntiao;
	/**
	 * familyName and familyId are copied into every consultation that a tap opens; gson serializes
	 * it for the intent.
	 */
	public YishenghuifuAdapter(AskDoctorsActivitytwo activity,List<DoctorHuifuInfo.Doctorhui> listhui,String familyName,int familyId,Gson gson) {
		this.activity=activity;
		this.listhui=listhui;
		imageLoader=new ImageLoader(ExampleApplication.getHttpQueue(), new BitmapCache());
		mySharedPreferences=activity.getSharedPreferences("AskRecord",Activity.MODE_PRIVATE);
		editor=mySharedPreferences.edit();
		this.familyId=familyId;
		this.familyName=familyName;
		this.gson=gson;
	}

	@Override
	public int getCount() {
		return listhui.size();
	}

	@Override
	public Object getItem(final int position) {
		return listhui.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
	// A new view is inflated on every call and convertView is not used, so the view fields always
	// refer to the row drawn last.
	View view=	LayoutInflater.from(activity).inflate(R.layout.yishenghuifu_item, null);
	 shijian=(TextView) view.findViewById(R.id.shijian);
	 shijian.setText(listhui.get(position).getSendDate());
	 nameText=(TextView) view.findViewById(R.id.mingzi);
	 relat=(RelativeLayout) view.findViewById(R.id.relat);
	 contentsText=(TextView) view.findViewById(R.id.shuohuaneirong);
	 nameText.setText(listhui.get(position).getDoctorName());
	 // typeId 1 shows a picture placeholder, 2 and 4 (a voice clip heard) a voice placeholder and 0
	 // the text itself.
	 if(listhui.get(position).getTypeId()==1){
		 contentsText.setText("[图片]");
	 }else if(listhui.get(position).getTypeId()==2||listhui.get(position).getTypeId()==4){
		 contentsText.setText("[语音]");
	 }else if(listhui.get(position).getTypeId()==0){
	 contentsText.setText(listhui.get(position).getContents());
	    }   
	 photo=(ImageView) view.findViewById(R.id.imageView1);
	 // Same avatar handling as the review list: last path segment as the file name, the local copy
	 // if present, otherwise save and load through Volley with a default picture.
	 if(listhui.get(position).getDocPicUrl()!=null){
		 String[] paths = listhui.get(position).getDocPicUrl().split("\\/");
			String name = paths[paths.length - 1];
			if (SaveImage.fileIsExists(name)) {
				bitmap = SaveImage.getDiskBitmap(name);
				photo.setImageBitmap(bitmap);
			} else {
				SaveImage.save(UrlCommon.BASEURL + listhui.get(position).getDocPicUrl(), name);
			    ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(photo,
					R.drawable.morentupian, R.drawable.morentupian);
			    imageLoader.get(UrlCommon.BASEURL + listhui.get(position).getDocPicUrl(),
					imageListener);
			}
	
	 }else{
		 photo.setImageResource(R.drawable.morentupian);
	 }
	 relat.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Doctor 5 and consultation 30 give the key "5A30"; commit writes the current count
			// synchronously before the chat opens, so returning rows compare against it.
			int doctorId=listhui.get(position).getDoctorId();
			int id=listhui.get(position).getCreditId();
			int max=listhui.get(position).getMax();
	        editor.putInt(doctorId+"A"+id,max);
	        editor.commit();
			ZixunjiluInfo jilu =new ZixunjiluInfo();
			// Zixuntiao is an inner class, so it is created through an outer ZixunjiluInfo
			// instance.
			zixuntiao= jilu.new	Zixuntiao();
			zixuntiao.setId(listhui.get(position).getCreditId());
			zixuntiao.setDoctorId(listhui.get(position).getDoctorId());
			zixuntiao.setFamilyName(familyName);
			zixuntiao.setDoctorName(listhui.get(position).getDoctorName());
			zixuntiao.setFamilyId(familyId);
			Intent intent=new Intent(activity,ZixunLiaoActivity.class);
			intent.putExtra("zixuntiao", gson.toJson(zixuntiao));
			activity.startActivity(intent);
		}
	});
	 // A stored 0, the default for a consultation never opened, shows no badge. Stored 3 with a
	 // current count of 5 shows "2"; a current count equal to or below the stored one shows
	 // nothing.
	 int max= mySharedPreferences.getInt(listhui.get(position).getDoctorId()+"A"+listhui.get(position).getCreditId(), 0);
	    if(max!=0){
	    	if(listhui.get(position).getMax()!=max){
	    		if(listhui.get(position).getMax()>max){
	    			  badge=new BadgeView(activity,relat);
	    			  badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
	    				badge.setText((listhui.get(position).getMax()-max)+"");
	    				badge.show();
	    		}
	    	}
	    	 
	    }
		 return view;
	}
	/**
	 * Replaces the list read by the other methods without notifying the view.
	 */
	public void setList(List<DoctorHuifuInfo.Doctorhui> data) {
		listhui=data;
	}
}
