/*
 * Binds ZhensuosInfo.Zhensuo entries to zhaozhensuoitem rows for a ZhenxinActivity: a FlowLayout
 * of small icons from the entry's special list, the clinic picture, name, address, a visit count
 * and the average rating. getView inflates a fresh row on each call and fills it; no click
 * handling is attached. Every picture is loaded the same way: from a local file named after the
 * URL's last path segment if SaveImage reports it exists, otherwise through SaveImage.save plus a
 * Volley request on the application's shared queue, with morentupian as the placeholder.
 */
package com.elrovex.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.elrovex.activity.zhaoyisheng.ZhenxinActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.ZhensuosInfo;
import com.elrovex.publicy.BitmapCache;
import com.elrovex.view.FlowLayout;

import java.util.List;

public class ZhenxiAdapter extends BaseAdapter {
	
	ZhenxinActivity activity;
	List<ZhensuosInfo.Zhensuo> list;
	TextView clinicNameText;
	TextView addressText;
	TextView visitCountText;
	RatingBar clinicRating;
	ImageView arrowView;
	ImageView clinic_pic;
	FlowLayout flowlayout;
	Bitmap bitmap;
	
	ImageLoader imageLoader;
	
	public ZhenxiAdapter(ZhenxinActivity activity, List<ZhensuosInfo.Zhensuo> list) {
		this.activity = activity;
		this.list = list;
		this.imageLoader = new ImageLoader(
				ExampleApplication.getHttpQueue(), new BitmapCache());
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
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(activity).inflate(
				R.layout.zhaozhensuoitem, null);
		
		clinicNameText = (TextView) convertView.findViewById(R.id.text_clinicname);
		addressText = (TextView) convertView.findViewById(R.id.text_address);
		visitCountText = (TextView) convertView.findViewById(R.id.text_yijiezhen);
		clinicRating = (RatingBar) convertView.findViewById(R.id.ratingBar1);
		arrowView = (ImageView) convertView.findViewById(R.id.jiantou);
		clinic_pic = (ImageView) convertView.findViewById(R.id.clinic_pic);
		flowlayout = (FlowLayout) convertView.findViewById(R.id.flowlayout);
		
	 	// One 30 by 30 pixel margin layout object is passed for every icon in the row, leaving 5
	 	// pixels to the right of and above each icon.
	 	ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(30, 30);
		lp.leftMargin = 0;
		lp.rightMargin = 5;
		lp.topMargin = 5;
		lp.bottomMargin = 0;
		
		flowlayout.removeAllViews();
		// getSpecialList must be non-null; an empty list leaves the flow layout without icons, and
		// each entry adds exactly one ImageView, showing morentupian when getMomo is null.
		for (int i = 0; i < list.get(position).getSpecialList().size(); i++) {
			ImageView view = new ImageView(activity);
			if (list.get(position).getSpecialList().get(i).getMomo() != null) {
				String[] paths = list.get(position).getSpecialList().get(i).getMomo().split("\\/");
				String name = paths[paths.length - 1];
				if (SaveImage.fileIsExists(name)) {
					
					bitmap = SaveImage.getDiskBitmap(name);
					view.setImageBitmap(bitmap);
					
				} else {
					// The request URL is BASEURL followed by the relative getMomo path, so
					// "icons/x.png" is saved under "x.png" and fetched from BASEURL +
					// "icons/x.png".
					SaveImage.save(UrlCommon.BASEURL
							+ list.get(position).getSpecialList().get(i).getMomo(), name);
					ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
							view, R.drawable.morentupian,
							R.drawable.morentupian);
					imageLoader.get(UrlCommon.BASEURL
							+ list.get(position).getSpecialList().get(i).getMomo(), imageListener);
				}
			} else {
				view.setImageResource(R.drawable.morentupian);
			}
			
			flowlayout.addView(view, lp);
		}

		// The clinic picture follows the same cache-or-download path as the icons, and it reuses
		// the bitmap field, which holds whatever was last read from disk.
		if (list.get(position).getPic() != null) {
			String[] paths = list.get(position).getPic().split("\\/");
			String name = paths[paths.length - 1];
			if (SaveImage.fileIsExists(name)) {
			
				bitmap = SaveImage.getDiskBitmap(name);
				clinic_pic.setImageBitmap(bitmap);
			
			} else {
				SaveImage.save(UrlCommon.BASEURL
						+ list.get(position).getPic(), name);
			
				ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
						clinic_pic, R.drawable.morentupian,
						R.drawable.morentupian);
				imageLoader.get(UrlCommon.BASEURL
						+ list.get(position).getPic(), imageListener);
			}
		} else {
			clinic_pic.setImageResource(R.drawable.morentupian);
		}
		
		// The arrow from the layout is always hidden in these rows.
		arrowView.setVisibility(View.GONE);
		clinicNameText.setText(list.get(position).getClincName());
		addressText.setText(list.get(position).getAddress());
		
		// The visit count is wrapped in the literal text, so 12 shows as "已接待12人"; the rating bar
		// gets getAvgValue unrounded.
		visitCountText.setText("已接待" + list.get(position).getTotalVisNum() + "人");
		clinicRating.setRating(list.get(position).getAvgValue());
		
		return convertView;
	}
}
