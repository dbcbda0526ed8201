/*
 * Fills zhaoyishengitem rows from Doctorsinfo.DoctorInfo entries for a ZhensuoxiangActivity:
 * portrait, name, years of practice, a shortened location, specialties built from the doctor's
 * signs, and the average score as text and as stars. Each getView inflates a new row. It loads the
 * portrait from a local file named after the URL's last segment when SaveImage reports it exists,
 * and otherwise starts SaveImage.save and a Volley request; then it sets the texts. Tapping a row
 * opens YishengxiangActivity with the chosen DoctorInfo as the "list" extra.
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

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.elrovex.activity.zhaoyisheng.YishengxiangActivity;
import com.elrovex.activity.zhaozhensuo.ZhensuoxiangActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.Doctorsinfo;
import com.elrovex.publicy.BitmapCache;

import java.math.BigDecimal;
import java.util.List;

/**
 * 控制 ZhensuoxiangActivity 里的 listview
 */
public class ZhenyiAdapter extends BaseAdapter{
	ZhensuoxiangActivity activity;
	List<Doctorsinfo.DoctorInfo> listdoctors;
	TextView doctorNameText;
	TextView workYearsText;
	TextView locationText;
	TextView specialtyText;
	TextView scoreText;
	ImageView doctor_touxiang;
	RatingBar ratingBar;
	RelativeLayout yishengtaio;
	Bitmap bitmap;
	
	ImageLoader imageLoader;
	
	public ZhenyiAdapter(ZhensuoxiangActivity activity,List<Doctorsinfo.DoctorInfo> listdoctors) {
		super();
		this.activity = activity;
		this.listdoctors = listdoctors;
		this.imageLoader = new ImageLoader(
				ExampleApplication.getHttpQueue(), new BitmapCache());
	}

	@Override
	public int getCount() {
		return listdoctors.size();
	}

	@Override
	public Object getItem(int position) {
		return listdoctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(activity)
		 .inflate(R.layout.zhaoyishengitem, null);
		
		yishengtaio = (RelativeLayout) convertView.findViewById(R.id.yishengtaio);
		doctorNameText = (TextView) convertView.findViewById(R.id.text_doctorname);
		workYearsText = (TextView) convertView.findViewById(R.id.text_linchuang);
		locationText = (TextView) convertView.findViewById(R.id.text_suozai);
		specialtyText = (TextView) convertView.findViewById(R.id.text_shanchang);
		scoreText = (TextView) convertView.findViewById(R.id.text_xingji);
		doctor_touxiang = (ImageView) convertView.findViewById(R.id.doctor_touxiang);
		ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar2);
		if (listdoctors.get(position).getPicPhoto() != null) {
			String[] paths = listdoctors.get(position).getPicPhoto().split("\\/");
			String name = paths[paths.length - 1];
			if (SaveImage.fileIsExists(name)) {
				
				bitmap = SaveImage.getDiskBitmap(name);
				doctor_touxiang.setImageBitmap(bitmap);
				
			} else {

				SaveImage.save(UrlCommon.BASEURL
						+ listdoctors.get(position).getPicPhoto(), name);
				
				ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
						doctor_touxiang, R.drawable.morentupian,
						R.drawable.morentupian);
				imageLoader.get(UrlCommon.BASEURL
						+ listdoctors.get(position).getPicPhoto(), imageListener);
			}
		} else {
			doctor_touxiang.setImageResource(R.drawable.morentupian);
		}
		
		// Only signs whose getUserId is 0 are listed, each followed by "、", so signs A and B give
		// "A、B、" with the separator kept at the end; a null sign list gives an empty string.
		String signs = "";
		if (listdoctors.get(position).getDoctorSign() != null) {
			for (int i = 0; i < listdoctors.get(position).getDoctorSign().size(); i++) {
				if (listdoctors.get(position).getDoctorSign().get(i).getUserId() == 0) {
				signs += listdoctors.get(position).getDoctorSign().get(i).getSignName()+"、";
				}
			}
		}
		
		doctorNameText.setText(listdoctors.get(position).getDoctorName());
		workYearsText.setText("道行" + listdoctors.get(position).getWorkTimes() +"年");
		
		// getAddress must be non-null. Entries are separated by "#", and only the text before the
		// first "-" of each is kept, so "X-1#Y-2" builds "X、Y、" and the substring drops the final
		// "、" to show "X、Y".
		String address = listdoctors.get(position).getAddress().toString();
		if (address.contains("#")) {
			String add = "";
			String[] adds ;
			adds = address.split("#");
			for (int i = 0; i < adds.length; i++) {
				String ads[] = adds[i].split("-");
				add = add + ads[0] + "、";
			}
			locationText.setText(add.substring(0,add.length()-1));
		} else {
			// Without "#" the whole address is one entry, so "X-1" shows "X", and an address
			// without "-" is shown whole.
			String[] adds = address.split("-");
			locationText.setText(adds[0]);
		}
		
		
		specialtyText.setText("擅长：" + signs);

		// Rounded half up to one decimal, so 3.46 is shown as "(3.5分)".
		float score = new BigDecimal(listdoctors.get(position).getAvgValue()).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
		scoreText.setText("("+score + "分)");
		// The stars take the raw average rather than the rounded value used in the text.
		ratingBar.setRating(listdoctors.get(position).getAvgValue());
		
		yishengtaio.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,YishengxiangActivity.class);
				// putExtra accepts a DoctorInfo only through its Serializable or Parcelable
				// overload, so the entry travels to the next screen in that form.
				intent.putExtra("list", listdoctors.get(position));
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

}
