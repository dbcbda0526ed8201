/*
 * Lists visit records for JiuzhenActivity. Each row shows the doctor name, the family member
 * served, the visit date, an evaluation label and the doctor's photo. Tapping a row turns that
 * record into JSON with the Gson instance given to the constructor and starts XingqingActivity
 * with it under the "json" extra. Photos take the same disk-or-Volley path as in the other
 * adapters, with the ImageView tagged by photo path so a late answer is drawn only where that
 * photo is still wanted. Rows are reused, but their views are looked up again on every call and
 * held in fields that refer only to the last bound row.
 */
package com.elrovex.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.elrovex.activity.jiankang.XingqingActivity;
import com.elrovex.activity.jiuzhen.JiuzhenActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.JiuzhenInfo;
import com.elrovex.publicy.BitmapCache;

import java.util.List;

public class JiuzhenAdapter extends BaseAdapter{
	
	JiuzhenActivity activity;
	List<JiuzhenInfo.Jilu> list;
	TextView doctorNameText,familyNameText,visitDateText;
	ImageView image_1;
	RelativeLayout relat;
	Bitmap bitmap;
	ImageLoader imageLoader;// 定义图片加载器
	Gson gson;

	public JiuzhenAdapter(JiuzhenActivity activity, List<JiuzhenInfo.Jilu> list,Gson gson) {
		this.activity=activity;
		this.list=list;
		// Each adapter builds its own ImageLoader with a new BitmapCache on the application's
		// request queue.
		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(), new BitmapCache());
		this.gson=gson;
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
		if(convertView==null){
			convertView  = LayoutInflater.from(activity).inflate(R.layout.jiuzhenitem, null);
			
		}
		// No holder is stored on the row, so every bind repeats these findViewById lookups, even
		// on a recycled row.
		relat=(RelativeLayout) convertView.findViewById(R.id.relat);
		image_1=(ImageView) convertView.findViewById(R.id.image_1);
		doctorNameText=(TextView) convertView.findViewById(R.id.text_name);
		familyNameText=(TextView) convertView.findViewById(R.id.text_zhen);
		visitDateText=(TextView) convertView.findViewById(R.id.textView1);
		TextView judgedText=(TextView) convertView.findViewById(R.id.text_ping);
		doctorNameText.setText(list.get(position).getDoctorName());
		familyNameText.setText("服务人："+list.get(position).getFamilyName());
		visitDateText.setText("服务时间："+list.get(position).getVisitDate());
		// A value of 0 shows an orange "待评价" and 1 shows a grey "已评价". Any other value leaves
		// judgedText as it was.
		if(list.get(position).getIsJudged()==0){
			judgedText.setText("待评价");
			judgedText.setTextColor(Color.parseColor("#D18941"));
		}else if(list.get(position).getIsJudged()==1){
			judgedText.setText("已评价");
			judgedText.setTextColor(Color.GRAY);
		}
		
		// The photo a row shows is tagged on its view; a late answer for a photo the recycled view
		// no longer shows is dropped.
		image_1.setTag(list.get(position).getPicPhoto());
		if (list.get(position).getPicPhoto() != null) {

			// The file name is the text after the last "/" of the photo path.
			String[] urlstrings = list.get(position).getPicPhoto().split("\\/");
			String urlname = urlstrings[urlstrings.length - 1];
			// 判断该图片文件是否存在
			if (SaveImage.fileIsExists(urlname) == true) {

				bitmap = SaveImage.getDiskBitmap(urlname);
				image_1.setImageBitmap(bitmap);
			} else {

				// The save to disk and the Volley request are both started, so a later bind can
				// read the photo from disk.
				SaveImage.save(UrlCommon.BASEURL + list.get(position).getPicPhoto(), urlname);
				ImageLoader.ImageListener listener = BitmapCache.tagged(image_1, list.get(position).getPicPhoto(),
						R.drawable.morentupian);
				// No maximum size is passed, so Volley decodes the photo at its full size.
				imageLoader.get((UrlCommon.BASEURL + list.get(position).getPicPhoto()), listener);
			}
		} else {

			// With no photo path the tag set above is null, and the placeholder is shown directly.
			image_1.setImageResource(R.drawable.morentupian);

		}
		
		relat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The record is read from the list when the tap happens, using the position this
				// bind captured.
				JiuzhenInfo.Jilu jilu=list.get(position);
				Intent intent = new Intent(activity,XingqingActivity.class);
				// The record goes to the next screen as a JSON string, so it is rebuilt there from
				// the text rather than passed as an object.
				intent.putExtra("json", gson.toJson(jilu));
				activity.startActivity(intent);
				
			}
		});
		
		return convertView;
	}

}
