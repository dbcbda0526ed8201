/*
 * Feeds ZixunJiInfo.Zixuntiao entries into a list view, one zhenqian_1_item row per entry, showing
 * the doctor picture, the getLx type, the doctor name, a send time and a one-line preview of the
 * last message. getView inflates a fresh row on every call and fills it from the entry at that
 * position. It then attaches a click handler that uses the Gson given to the constructor to
 * serialize data, and opens ZixunLiaoActivity or FankuiliaoActivity depending on getLx. When
 * SaveImage reports that a local file named after the picture URL's last path segment exists, the
 * picture comes from that file; otherwise it is fetched through a Volley ImageLoader built on the
 * application's shared request queue.
 */
package com.elrovex.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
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
import com.elrovex.activity.jiuzhen.FankuiliaoActivity;
import com.elrovex.activity.jiuzhen.ZixunLiaoActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.JiuzhenInfo;
import com.elrovex.info.ZixunJiInfo;
import com.elrovex.publicy.BitmapCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ZhenqianAdapter extends BaseAdapter {
	
	FragmentActivity activity;
	List<ZixunJiInfo.Zixuntiao> list;
	/**
	 * Row views are held in fields that each getView call overwrites, so they refer to the most
	 * recently bound row; the click listener reads the list by position instead of these fields.
	 */
	TextView sicker_name;
	TextView doctor_name;
	TextView doctor;
	TextView sicker;
	RelativeLayout relativeLayout;
	ImageView doctorhead;
	TextView time;
	TextView last_reply;
	Bitmap bitmap;
	
	ImageLoader imageLoader;
	Gson gson;
	
	public ZhenqianAdapter(FragmentActivity activity ,List<ZixunJiInfo.Zixuntiao> list, Gson gson) {
		this.activity = activity;
		this.list = list;
		// Each adapter gets its own BitmapCache but shares the request queue returned by
		// ExampleApplication.getHttpQueue.
		this.imageLoader = new ImageLoader(
				ExampleApplication.getHttpQueue(), new BitmapCache());
		this.gson = gson;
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
		// convertView is ignored and a new row is inflated on every call, so each row starts from
		// the layout's defaults; this matters for last_reply when getTypeId matches none of the
		// cases below.
		convertView = LayoutInflater.from(activity).inflate(R.layout.zhenqian_1_item, null);
		
		relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
		
		doctor = (TextView) convertView.findViewById(R.id.doctor);
		doctorhead = (ImageView) convertView.findViewById(R.id.doctorhead);
		doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);
		time = (TextView) convertView.findViewById(R.id.time);
		sicker = (TextView) convertView.findViewById(R.id.sicker);
		sicker_name = (TextView) convertView.findViewById(R.id.sicker_name);
		last_reply = (TextView) convertView.findViewById(R.id.last_reply);
		
		/**
		 * 图片的动态加载
		 */
		if (list.get(position).getDocPicUrl() != null) {
			// The file name is the text after the last slash, so "upload/doc/a1.jpg" gives
			// "a1.jpg"; two pictures with the same name in different folders map to the same local
			// name.
			String[] paths = list.get(position).getDocPicUrl().split("\\/");
			String name = paths[paths.length - 1];
			if (SaveImage.fileIsExists(name)) {
				
				bitmap = SaveImage.getDiskBitmap(name);
				doctorhead.setImageBitmap(bitmap);
				
			} else {
				// On a miss, SaveImage.save is called with the full URL, and Volley also requests
				// that URL; its listener shows morentupian while loading and on error.
				SaveImage.save(UrlCommon.BASEURL
						+ list.get(position).getDocPicUrl(), name);
		
				ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
						doctorhead, R.drawable.morentupian,
						R.drawable.morentupian);
				imageLoader.get(UrlCommon.BASEURL
						+ list.get(position).getDocPicUrl(), imageListener);
			}
		} else {
			doctorhead.setImageResource(R.drawable.morentupian);
		}
		
		doctor.setText("类        型：");
		doctor_name.setText(list.get(position).getLx());
		sicker.setText("大        师：");
		sicker_name.setText(list.get(position).getDoctorName());
		// getSendDate must be non-null. Its part before the first space is compared with today's
		// date in yyyy-MM-dd form: on a match the part after the space is shown, otherwise the
		// date part, so a value dated today must contain a space.
		String[] sends = list.get(position).getSendDate().split(" ");
		
		Date day = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String taday = df.format(day);
		if (taday.equals(sends[0])) {
			time.setText(sends[1]);
		} else {
			time.setText(sends[0]);
		}
		
		// getWho 0 marks the last message as the doctor's, with prefix "大师回复：", and any other
		// value as the user's, with "我的回复："; getTypeId 0 shows the text, 1 "[图片]", 2 and 4 "[语音]",
		// and other values leave the layout's text.
		if (list.get(position).getWho() == 0) {
			if (list.get(position).getTypeId() == 0) {
				if (list.get(position).getContents() == null) {
					last_reply.setText("大师回复：");
				} else {
					last_reply.setText("大师回复：" + list.get(position).getContents());
				}
			} else if (list.get(position).getTypeId() == 1) {
				last_reply.setText("大师回复：[图片]");
			}else if (list.get(position).getTypeId() == 2 || list.get(position).getTypeId() == 4 ) {
				last_reply.setText("大师回复：[语音]");
			}
		} else {
			if (list.get(position).getTypeId() == 0) {
				last_reply.setText("我的回复：" + list.get(position).getContents());
			} else if (list.get(position).getTypeId() == 1) {
				last_reply.setText("我的回复：[图片]");
			}else if (list.get(position).getTypeId() == 2 || list.get(position).getTypeId() == 4) {
				last_reply.setText("我的回复：[语音]");
			}
		}
		
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// getLx must be non-null here; only the exact value "服务反馈" leads to
				// FankuiliaoActivity, and any other type opens ZixunLiaoActivity with the whole
				// entry as JSON under "zixuntiao".
				if (!list.get(position).getLx().equals("服务反馈")) {
					
					Intent intent = new Intent(activity, ZixunLiaoActivity.class);
					intent.putExtra("zixuntiao",gson.toJson(list.get(position)));
					activity.startActivity(intent);
					
				} else if (list.get(position).getLx().equals("服务反馈")){
					// The feedback screen gets a JiuzhenInfo.Jilu filled with six fields copied
					// from the entry and serialized under "json"; Jilu is an inner class, so it
					// needs an enclosing JiuzhenInfo instance.
					JiuzhenInfo jiuzhenInfo = new JiuzhenInfo();
					JiuzhenInfo.Jilu jilu = jiuzhenInfo.new Jilu();
					jilu.setFamilyId(list.get(position).getFamilyId());
					jilu.setId(list.get(position).getId());
					jilu.setUserId(list.get(position).getUserId());
					jilu.setFamilyName(list.get(position).getFamilyName());
					jilu.setDoctorName(list.get(position).getDoctorName());
					jilu.setDoctorId(list.get(position).getDoctorId());
					
					Intent intent = new Intent(activity, FankuiliaoActivity.class);
					intent.putExtra("json", gson.toJson(jilu));
					activity.startActivity(intent);
				}
			}
		});


		return convertView;
	}

}
