/*
 * Builds rows for a consultation list. Each row shows the doctor's avatar, the doctor and family
 * member names, the question, a send time and a preview of the last reply. The send time is cut to
 * its time part when it falls on today. Unread counts are kept in the "AskRecord" preferences
 * under the key doctorId+"A"+id. Tapping a row stores the item's current max value there. Later
 * binds show a badge with the growth since then. The mode chosen at construction decides which
 * screen a tap opens. Every getView inflates a new row, and the view fields hold only the most
 * recently bound row.
 */
package com.elrovex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.example.jpushdemo.ExampleApplication;
import com.google.gson.Gson;
import com.elrovex.activity.jiuzhen.ZixunLiaoActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.ZixunJiInfo;
import com.elrovex.publicy.BitmapCache;
import com.elrovex.view.BadgeView;
import com.elrovex.wenyisheng.AskDoctorsActivitytwo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ZixunlieAdapter extends BaseAdapter{
	Activity activity;
	List<ZixunJiInfo.Zixuntiao> list;
	
	/**
	 * These view fields are overwritten on each getView and are used only within that call.
	 */
	ImageView doctorhead;
	TextView doctor_name;
	TextView time;
	TextView question;
	TextView sicker_name;
	TextView sicker;
	TextView question_name;
	TextView doctor;
	TextView last_reply;
	BadgeView badge;
	
	RelativeLayout relativeLayout;
	

	ImageLoader imageLoader;
	Gson gson;
	Bitmap bitmap;
	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Mode 1 opens the ask-doctor screen with separate extras, and mode 2 opens the chat screen
	 * with the whole item as JSON. Any other value only records the max on tap.
	 */
	int mode;
	
	public ZixunlieAdapter(Activity activity,List<ZixunJiInfo.Zixuntiao> list,Gson gson,int mode){
		this.activity=activity;
		this.list = list;
		this.gson=gson;
		this.mode=mode;
		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(),new BitmapCache());
		// A private preferences file shared with anything else that opens "AskRecord". The single
		// editor is kept for the adapter's lifetime.
		mySharedPreferences = activity.getSharedPreferences("AskRecord", Activity.MODE_PRIVATE);
		editor=mySharedPreferences.edit();
		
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call builds a fresh row and no state leaks from an
		// earlier one.
		View view = LayoutInflater.from(activity).inflate(
				R.layout.zhenqian_3_item, null);
		relativeLayout=(RelativeLayout) view.findViewById(R.id.relativeLayout);
		doctorhead = (ImageView) view.findViewById(R.id.doctorhead);
		doctor_name = (TextView) view.findViewById(R.id.doctor_name);
		time = (TextView) view.findViewById(R.id.time);
		question = (TextView) view.findViewById(R.id.question);
		sicker_name = (TextView) view.findViewById(R.id.sicker_name);
		sicker = (TextView) view.findViewById(R.id.sicker);
		question_name = (TextView) view.findViewById(R.id.question_name);
		doctor = (TextView) view.findViewById(R.id.doctor);
		last_reply = (TextView) view.findViewById(R.id.last_reply);
		
		
		
		// The avatar follows the same scheme as the title picture: the last path segment is the
		// cache name, and a null URL shows the default drawable.
		if(list.get(position).getDocPicUrl()!=null){
			String[] paths = list.get(position).getDocPicUrl().split("\\/");
			String name = paths[paths.length - 1];
			if (SaveImage.fileIsExists(name)) {
				bitmap = SaveImage.getDiskBitmap(name);
				doctorhead.setImageBitmap(bitmap);
			} else {
				SaveImage.save(UrlCommon.BASEURL
						+ list.get(position).getDocPicUrl(), name);

				ImageListener imageListener = ImageLoader.getImageListener(
						doctorhead, R.drawable.morentupian,
						R.drawable.morentupian);
				imageLoader.get(UrlCommon.BASEURL
						+ list.get(position).getDocPicUrl(), imageListener);
			}

		}else{
				doctorhead.setImageResource(R.drawable.morentupian);
			
		}
		
		doctor_name.setText(list.get(position).getDoctorName());
		sicker_name.setText(list.get(position).getFamilyName());
		question.setText(list.get(position).getQuestion());
		// Expects the send date as "<day> <time>" separated by a space. If the day part equals
		// today formatted as yyyy-MM-dd, only the time is shown; otherwise only the day.
		String[] sends = list.get(position).getSendDate().split(" ");
		Date day=new Date();    
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	    String taday=df.format(day);
	    if(taday.equals(sends[0])){
	    	time.setText(sends[1]);
	    }else{
	    	time.setText(sends[0]);
	    }
		
		
		
		// Both branches set the same labels. who decides only whether the reply preview is
		// prefixed as the doctor's reply or as the user's own. typeId 0 shows the text, 1 an image
		// marker, and 2 or 4 a voice marker. Any other typeId leaves last_reply as inflated.
		if(list.get(position).getWho()==0){
			sicker.setText("患        者：");
			question_name.setText("详        情：");
			doctor.setText("大        师：");
			if(list.get(position).getTypeId()==0){
					// For the doctor side, a null reply shows only the prefix.
					if(list.get(position).getContents()==null){
						last_reply.setText("大师回复："); 
					}else{
						last_reply.setText("大师回复："+list.get(position).getContents());
					}
			
			}else if(list.get(position).getTypeId()==1){
				last_reply.setText("大师回复：[图片]");
			}else if(list.get(position).getTypeId()==2||list.get(position).getTypeId()==4){
				last_reply.setText("大师回复：[语音]");
			}
		}else{
			sicker.setText("患        者：");
			question_name.setText("详        情：");
			doctor.setText("大        师：");
			if(list.get(position).getTypeId()==0){
				last_reply.setText("我的回复："+list.get(position).getContents());
			}else if(list.get(position).getTypeId()==1){
				last_reply.setText("我的回复：[图片]");
			}else if(list.get(position).getTypeId()==2||list.get(position).getTypeId()==4){
				last_reply.setText("我的回复：[语音]");
			}
		}
	
		
		relativeLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				int doctorId=list.get(position).getDoctorId();
				int id=list.get(position).getId();
				int max= list.get(position).getMax();
				// Example: doctorId 12 and id 345 give the key "12A345". commit writes
				// synchronously, so the value is stored before the next screen starts.
				editor.putInt(doctorId+"A"+id, max);
				editor.commit();
				if(mode==1){
					Intent intent=new Intent(activity,AskDoctorsActivitytwo.class);
				    intent.putExtra("creditId", list.get(position).getId());
				    intent.putExtra("question", list.get(position).getQuestion());
				    intent.putExtra("familyName", list.get(position).getFamilyName());
				    intent.putExtra("familyId", list.get(position).getFamilyId());
				    activity.startActivity(intent);
				}else if(mode==2){
					Intent intent = new Intent(activity, ZixunLiaoActivity.class);
					intent.putExtra("zixuntiao", gson.toJson(list.get(position)));
					activity.startActivity(intent);
				}
				}
			
		});
		
		// 0 means the row was never opened, so no badge shows until it has been tapped once.
		// Example: a stored value of 5 and a current max of 8 show a badge of "3".
		int max=mySharedPreferences.getInt(list.get(position).getDoctorId()+"A"+list.get(position).getId(), 0);
		if(max!=0&&list.get(position).getMax()!=max&&list.get(position).getMax()>max){
			
			// A new BadgeView is attached to this freshly inflated row, so badges do not pile up
			// on reused views.
			badge = new BadgeView(activity, relativeLayout);
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badge.setText(String
					.valueOf(list.get(position).getMax()-max));
			badge.show();
		}
		
		

		return view;
	}

}
