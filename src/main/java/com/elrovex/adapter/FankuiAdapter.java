/*
 * Shows one row per follow-up conversation with a doctor: avatar, doctor and clinic names, the
 * time of the last message and a preview of it. An unread-count badge comes from comparing each
 * item's getMax value with the value last saved in the "Feedback" SharedPreferences under the key
 * doctorId + "F" + id. Tapping a row first saves the current max under that key, then builds a
 * JiuzhenInfo.Jilu and opens FankuiliaoActivity with it as JSON. So the badge for that row
 * disappears the next time the list is drawn.
 */
package com.elrovex.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.elrovex.activity.jiuzhen.FankuiliaoActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.JiuzhenInfo;
import com.elrovex.info.ZhenhoubianInfo;
import com.elrovex.publicy.BitmapCache;
import com.elrovex.view.BadgeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 反馈
 * */
public class FankuiAdapter extends BaseAdapter {
	Activity activity;
	List<ZhenhoubianInfo.ZhenhouTiao> list;
	ImageLoader imageLoader;
	Bitmap bitmap;
	String familyName;
	TextView doctor_name, last_reply, time, sicker, sicker_name;
	ImageView doctorhead;
	RelativeLayout relativeLayout;
	ZhenhoubianInfo.ZhenhouTiao zhenhouTiao;
	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor editor;
	Gson gson;
	BadgeView badge;

	@SuppressWarnings("static-access")
	public FankuiAdapter(Activity fankuiActivity,
			List<ZhenhoubianInfo.ZhenhouTiao> list, String familyName, Gson gson) {
		this.activity = fankuiActivity;
		this.list = list;
		this.familyName = familyName;
		this.gson = gson;
		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(), new BitmapCache());
		// Private preferences file shared by getView, which reads the saved max, and the click
		// handler, which writes it through this one editor.
		mySharedPreferences = activity.getSharedPreferences("Feedback", Context.MODE_PRIVATE);
		editor = mySharedPreferences.edit();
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
	public View getView(final int position, View view, ViewGroup parent) {
		view = LayoutInflater.from(activity).inflate(R.layout.zhenqian_1_item,
				null);
		doctorhead = (ImageView) view.findViewById(R.id.doctorhead);
		doctor_name = (TextView) view.findViewById(R.id.doctor_name);
		relativeLayout = (RelativeLayout) view
				.findViewById(R.id.relativeLayout);
		time = (TextView) view.findViewById(R.id.time);
		// getSendDate is split on a space into a date part and a time part. If the date part
		// matches today's date in yyyy-MM-dd form, only the time is shown; otherwise only the
		// date.
		String[] sends = list.get(position).getSendDate().split(" ");
		Date day = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String taday = df.format(day);
		if (taday.equals(sends[0])) {
			time.setText(sends[1]);
		} else {
			time.setText(sends[0]);
		}
		sicker = (TextView) view.findViewById(R.id.sicker);
		sicker_name = (TextView) view.findViewById(R.id.sicker_name);
		last_reply = (TextView) view.findViewById(R.id.last_reply);
		sicker.setText("事  务  所：");
		doctor_name.setText(list.get(position).getDoctorName());
		sicker_name.setText(list.get(position).getClinicName());
		// getWho of 0 marks the last message as the doctor's ("大师回复", master's reply); any other
		// value is shown as "我的回复" (my reply). Type 0 shows the text, type 1 shows "[图片]"
		// (picture), and types 2 or 4 show "[语音]" (voice). Any other type leaves last_reply with
		// its layout text.
		if (list.get(position).getWho() == 0) {
			if (list.get(position).getTypeId() == 0) {
				if(list.get(position).getContents() == null) {
					last_reply.setText("大师回复：");
				}else {
					last_reply.setText("大师回复：" + list.get(position).getContents());
				}
			} else if (list.get(position).getTypeId() == 1) {
				last_reply.setText("大师回复：[图片]");
			} else if (list.get(position).getTypeId() == 2
					|| list.get(position).getTypeId() == 4) {
				last_reply.setText("大师回复：[语音]");
			}
		} else {
			if (list.get(position).getTypeId() == 0) {
				last_reply.setText("我的回复：" + list.get(position).getContents());
			} else if (list.get(position).getTypeId() == 1) {
				last_reply.setText("我的回复：[图片]");
			} else if (list.get(position).getTypeId() == 2
					|| list.get(position).getTypeId() == 4) {
				last_reply.setText("我的回复：[语音]");
			}
		}
		// Same avatar lookup as the other adapters: a disk file named after the last "/" segment
		// of the path is used if present. Otherwise the image is saved and loaded from BASEURL
		// plus the path, with morentupian as placeholder and error image.
		if (list.get(position).getPicPhoto() != null) {
			String[] nameArry = list.get(position).getPicPhoto()
					.split("\\/");
			final String pictureName = nameArry[nameArry.length - 1];
			if (SaveImage.fileIsExists(pictureName)) {
				bitmap = SaveImage.getDiskBitmap(pictureName);
				doctorhead.setImageBitmap(bitmap);
			} else {
				SaveImage.save(
						UrlCommon.BASEURL + list.get(position).getPicPhoto(),
						pictureName);
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(
						doctorhead, R.drawable.morentupian,
						R.drawable.morentupian);
				imageLoader.get(
						UrlCommon.BASEURL + list.get(position).getPicPhoto(),
						listener);
			}
		} else {
			doctorhead.setImageResource(R.drawable.morentupian);
		}
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int doctorId = list.get(position).getDoctorId();
				int id = list.get(position).getId();
				int max = list.get(position).getMax();
				// The item's current max is stored before leaving, and commit writes it
				// synchronously. For doctorId 12 and id 5, the key is "12F5".
				editor.putInt(doctorId + "F" + id, max);
				editor.commit();
				zhenhouTiao = list.get(position);
				JiuzhenInfo jiuzhenInfo = new JiuzhenInfo();
				// Jilu is a non-static inner class, so an enclosing JiuzhenInfo instance is needed
				// just to construct it. Only the id, doctor, family id and the adapter's
				// familyName are filled in.
				JiuzhenInfo.Jilu jilu = jiuzhenInfo.new Jilu();
				jilu.setId(zhenhouTiao.getId());
				jilu.setDoctorId(zhenhouTiao.getDoctorId());
				jilu.setDoctorName(zhenhouTiao.getDoctorName());
				jilu.setFamilyId(zhenhouTiao.getFamilyId());
				jilu.setFamilyName(familyName);
				Intent intent = new Intent(activity, FankuiliaoActivity.class);
				intent.putExtra("json", gson.toJson(jilu));
				activity.startActivity(intent);
			}
		});
		// A missing key reads as 0, which means the conversation was never opened, and no badge is
		// shown.
		int max = mySharedPreferences.getInt(list.get(position)
				.getDoctorId()
				+ "F" + list.get(position).getId(), 0);
		// A badge appears only when something was saved and the current max is greater than it.
		// For example, saved 3 and current 7 shows "4"; an equal or smaller current max shows
		// nothing.
		if (max != 0 && list.get(position).getMax() != max) {
			if (list.get(position).getMax() > max) {
				badge = new BadgeView(activity, relativeLayout);
				badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				badge.setText(String.valueOf(list.get(position).getMax() - max));
				badge.show();
			}
		}
		return view;
	}
}
