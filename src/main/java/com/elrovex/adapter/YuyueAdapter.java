/*
 * Fills a list of appointment rows for the appointments screen, one inflated row per entry of the
 * shared list. Each row shows the doctor and clinic names, a rounded average rating, a status
 * label and a thumbnail. The thumbnail comes from a local disk cache when present, otherwise from
 * the network through Volley. Tapping the row opens the detail screen with the entry serialized as
 * JSON. Tapping the route icon opens route planning when coordinates exist.
 */
package com.elrovex.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.google.gson.Gson;
import com.elrovex.activity.jiuzhen.YuyuexiangActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.RoutePlanDemo;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.YuyueliebiaoInfo;
import com.elrovex.mainactivity.WodeYuyueActivity;
import com.elrovex.publicy.BitmapCache;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class YuyueAdapter extends BaseAdapter{
	WodeYuyueActivity activity;
	/**
	 * Backing data, kept by reference, so getCount and getView always reflect this list's current
	 * contents.
	 */
	List<YuyueliebiaoInfo.Yuyuetiao> list;
	/**
	 * One loader per adapter, backed by the application's request queue and an in-memory bitmap
	 * cache.
	 */
	ImageLoader imageLoader ;
	Gson gson;
	RatingBar ratingBar;
	/**
	 * These view fields are reassigned on every getView call; click listeners read the list by
	 * position, not these fields.
	 */
	TextView doctorNameView;
	TextView clinicNameView;
	TextView ratingTextView;
	TextView statusView;
	ImageView imageView;
	RelativeLayout itemLayout;
	Bitmap bitmap;
	ImageView routeView;

	public YuyueAdapter(WodeYuyueActivity activity,List<YuyueliebiaoInfo.Yuyuetiao> list,Gson gson){
		this.activity=activity;
		this.list=list;
		this.gson=gson;
		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(), new BitmapCache());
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
		// A fresh row is inflated each time; convertView is not reused.
		View view = LayoutInflater.from(activity).inflate(R.layout.yuyueitem, null);
		ratingBar=(RatingBar)view.findViewById(R.id.ratingBar1);
		 doctorNameView=(TextView)view.findViewById(R.id.text_name);
		 clinicNameView=(TextView)view.findViewById(R.id.text_zhen);
		ratingTextView=(TextView)view.findViewById(R.id.text_ping);
		statusView=(TextView)view.findViewById(R.id.text);
		imageView=(ImageView)view.findViewById(R.id.image_1);
		itemLayout=(RelativeLayout)view.findViewById(R.id.relat);
		routeView=(ImageView)view.findViewById(R.id.quzhensuo);
		
		
		doctorNameView.setText(new StringBuilder().append(list.get(position).getDoctorName()).toString());
		clinicNameView.setText(new StringBuilder().append(list.get(position).getClinicName()).toString());
		 
		// Rounds half-up to one decimal for the label, e.g. 4.25 becomes 4.3, shown as "(4.3分)",
		// while the bar below gets the unrounded value.
		BigDecimal   average   =   new   BigDecimal(list.get(position).getAvgValue());     
		float   score   =   average.setScale(1,   BigDecimal.ROUND_HALF_UP).floatValue();     
		ratingTextView.setText(new StringBuilder().append("(").append(score).append("分)").toString());
		
		 ratingBar.setRating(list.get(position).getAvgValue());
		 // State 0 shows the pending label, state 9 the served label; any other state keeps the
		 // layout's default text.
		 if(list.get(position).getState()==0){
			 statusView.setText("待服务");
			
			  String endTime = list.get(position).getSessionTime();
			  Date now = new Date();  //当前时间
		
		        DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");  //定义你想要的时间格式
		        String nowDate = dayFormat.format(now);// 当期日期
		// A session dated today stays pending; only a date strictly before today switches the
		// label to expired.
		if (!endTime.equals(nowDate)) {
		        try {
		            Date endDate = dayFormat.parse(endTime); //定义结束日期
		            Date today = dayFormat.parse(nowDate);  //定义当前日期
		            if (endDate.before(today) && endDate.before(today)) {
		                statusView.setText("已过期");
		            }
		        } catch (Exception e) {
		            e.printStackTrace();

		        }
				}
		 }else if(list.get(position).getState()==9){
			 statusView.setText("已服务");
		 }
		 if(list.get(position).getPicUrl()!=null){
			String picUrl=list.get(position).getPicUrl();
					// The cache file name is the last path segment, e.g. "img/doc/a.jpg" gives
					// "a.jpg", so pictures sharing a name share one cached file.
					String[] paths=picUrl.split("\\/");
					String name=paths[paths.length-1];
					if(SaveImage.fileIsExists(name)){
						bitmap=SaveImage.getDiskBitmap(name);
						imageView.setImageBitmap(bitmap);
					}else{
						// On a cache miss the picture is saved to disk for later rows and loaded
						// asynchronously now, with the default drawable shown while loading and on
						// error.
						SaveImage.save(UrlCommon.BASEURL+list.get(position).getPicUrl(),name);
						 ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
					                R.drawable.morentupian, R.drawable.morentupian);
					        //异步获取网页上的缩略图
					        imageLoader.get(UrlCommon.BASEURL+list.get(position).getPicUrl(), listener);
					}
				}else{
					imageView.setImageResource(R.drawable.morentupian);
				}
		itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity,YuyuexiangActivity.class);
				// The detail screen receives the whole entry as JSON under the "yuyuetiao" key.
				intent.putExtra("yuyuetiao", gson.toJson(list.get(position)));
				activity.startActivity(intent);
			}
		});
		
		routeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list.get(position).getGpsx()!=null&&list.get(position).getGpsy()!=null){
					Intent intent=new Intent(activity, RoutePlanDemo.class);
					intent.putExtra("name", list.get(position).getClinicName());
					// The x coordinate goes under "yy" and the y coordinate under "xx".
					intent.putExtra("yy", list.get(position).getGpsx());
					intent.putExtra("xx", list.get(position).getGpsy());
					activity.startActivity(intent);
				}else{
					// Both coordinates must be non-null to plan a route; otherwise a short toast
					// is shown.
					Toast.makeText(activity, "该事务所没有提供详细信息", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}


}
