/*
 * Lists file entries for DanganActivity, each row showing the doctor, clinic, visit date and a
 * photo. Tapping a row serializes that Dangan with the supplied Gson and opens SanxiangActivity
 * with it. The photo comes from a disk copy named after the last path segment when one exists.
 * Otherwise it is fetched over the network through a Volley ImageLoader built once in the
 * constructor.
 */
package com.elrovex.adapter;

import android.content.Intent;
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
import com.elrovex.activity.jiankang.DanganActivity;
import com.elrovex.activity.jiankang.SanxiangActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.DanganInfo;
import com.elrovex.publicy.BitmapCache;

import java.util.List;

/**
 * 档案条目Adapter
 * */
public class DanganAdapter extends BaseAdapter {
	DanganActivity activity;
	List<DanganInfo.Dangan> list;
	Gson gson;
	Bitmap bitmap;
	ImageView image_1;
	TextView doctorNameText;
	TextView clinicNameText;
	TextView visitDateText;
	/**
	 * Created once per adapter on the application's shared request queue with a BitmapCache, so
	 * every row's image request goes through this loader.
	 */
	ImageLoader imageLoader;

	public DanganAdapter(DanganActivity danganActivity,
			List<DanganInfo.Dangan> list, Gson gson) {
		this.activity = danganActivity;
		this.list = list;
		this.gson = gson;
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
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// A new dangan_item row is inflated on each call instead of reusing the passed view. The
		// view fields below are therefore overwritten for every row.
		view = LayoutInflater.from(activity).inflate(R.layout.dangan_item, null);
		RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.lin2);
		// The listener captures the final position and reads list.get(position) only when tapped.
		// The JSON goes under the "dangantiao" extra for SanxiangActivity to read.
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SanxiangActivity.class);
				intent.putExtra("dangantiao",gson.toJson(list.get(position)));
				activity.startActivity(intent);
			}
		});
		image_1 = (ImageView) view.findViewById(R.id.image_1);
		doctorNameText = (TextView) view.findViewById(R.id.text_name);
		clinicNameText = (TextView) view.findViewById(R.id.text_zhen);
		visitDateText = (TextView) view.findViewById(R.id.textView1);
		// 数据内容
		doctorNameText.setText(list.get(position).getDoctorName()+"大师");
		clinicNameText.setText(list.get(position).getClinicName());
		visitDateText.setText(list.get(position).getVisitDate());
		if (list.get(position).getPicPhoto() != null) {
			// The photo path is split on "/" and its last segment becomes the local file name. For
			// example, "upload/a/b.jpg" gives "b.jpg", and the download URL is BASEURL followed by
			// "upload/a/b.jpg".
			String[] array = list.get(position).getPicPhoto().split("\\/");
			final String pictureName = array[array.length - 1];
			if (SaveImage.fileIsExists(pictureName)) {
				bitmap = SaveImage.getDiskBitmap(pictureName);
				image_1.setImageBitmap(bitmap);
			} else {
				// When there is no disk copy, SaveImage.save is given the full URL and the file
				// name. The ImageLoader also loads the same URL into image_1, showing morentupian
				// both while loading and on error.
				SaveImage.save(UrlCommon.BASEURL + list.get(position).getPicPhoto(), pictureName);
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(image_1,
						R.drawable.morentupian, R.drawable.morentupian);
				imageLoader.get(UrlCommon.BASEURL + list.get(position).getPicPhoto(), listener);
			}
		} else {
			// Entries with no photo path get the default morentupian image.
			image_1.setImageResource(R.drawable.morentupian);
		}
		return view;
	}

	 /**
	  * Only swaps the reference; the caller must still call notifyDataSetChanged for the list to
	  * redraw.
	  */
	 public void setList(List<DanganInfo.Dangan> list) {
		this.list = list;
	 }
}
