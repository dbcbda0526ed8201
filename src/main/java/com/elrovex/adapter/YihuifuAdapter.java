/*
 * Fills rows with a doctor's reply, name, date and photo. The photo is taken from a disk file
 * named after the last path segment of the picture URL when that file exists. Otherwise the file
 * is saved through SaveImage, and the picture is fetched with a Volley ImageLoader on the app's
 * shared queue and a BitmapCache.
 */
package com.elrovex.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.elrovex.activity.jiankang.RijioverActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.YihuifuInfo;
import com.elrovex.publicy.BitmapCache;

import java.util.List;

/**
 * 日记的医生回复列表: each row shows the doctor's photo, name, reply and date. A reply without
 * data gives a null list, which shows no rows.
 */
public class YihuifuAdapter extends BaseAdapter {
	RijioverActivity activity;
	List<YihuifuInfo.Yihuitiao> list;
	ImageLoader imageLoader;
	Holder holder;

	public YihuifuAdapter(RijioverActivity rijioverActivity, List<YihuifuInfo.Yihuitiao> list) {
		this.activity = rijioverActivity;
		this.list = list;
		// One loader per adapter, shared by every row it draws.
		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(), new BitmapCache());
	}

	@Override
	public int getCount() {
		// With a null list no rows exist, so getItem and getView are never called.
		if (list == null) {
			return 0;
		}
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
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.yishenghuifu_item, null);
			holder = new Holder();
			holder.nameText = (TextView) view.findViewById(R.id.mingzi);
			holder.contentsText = (TextView) view.findViewById(R.id.shuohuaneirong);
			holder.sendDateText = (TextView) view.findViewById(R.id.shijian);
			holder.photo = (ImageView) view.findViewById(R.id.imageView1);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		YihuifuInfo.Yihuitiao huifu = list.get(position);
		holder.nameText.setText(huifu.getDoctorName());
		holder.contentsText.setText(huifu.getContents());
		holder.sendDateText.setText(huifu.getSendDate());
		// 头像: 本地有就取本地, 否则保存并用Volley加载
		if (huifu.getDocPicUrl() != null) {
			// Example: "/upload/doc/a1.jpg" gives the name "a1.jpg". The same path is appended to
			// BASEURL for the download.
			String[] paths = huifu.getDocPicUrl().split("\\/");
			String name = paths[paths.length - 1];
			if (SaveImage.fileIsExists(name)) {
				Bitmap bitmap = SaveImage.getDiskBitmap(name);
				holder.photo.setImageBitmap(bitmap);
			} else {
				SaveImage.save(UrlCommon.BASEURL + huifu.getDocPicUrl(), name);
				// The default picture is shown both while the photo loads and if the load fails.
				ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.photo,
						R.drawable.morentupian, R.drawable.morentupian);
				imageLoader.get(UrlCommon.BASEURL + huifu.getDocPicUrl(), imageListener);
			}
		} else {
			// Also replaces any photo a recycled row may still be showing.
			holder.photo.setImageResource(R.drawable.morentupian);
		}
		return view;
	}

	class Holder {
		TextView nameText;
		TextView contentsText;
		TextView sendDateText;
		ImageView photo;
	}
}
