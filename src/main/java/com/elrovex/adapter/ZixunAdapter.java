/*
 * Shows HuodongInfo.Hongdong entries in zuixin_item rows with a title picture, title, send time
 * and content, and opens each entry's getIsHtml address in WebviewActivity when its row is tapped.
 * getView reuses recycled rows through the Holder stored as each row's tag, so every bind
 * overwrites the row's texts, image and click listener. Pictures come from a local file named
 * after the URL's last path segment when SaveImage reports it exists; otherwise SaveImage.save is
 * called and Volley fetches the URL on the application's shared queue.
 */
package com.elrovex.adapter;

import android.app.Activity;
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
import com.google.gson.GsonBuilder;
import com.elrovex.activity.zhenhou.WebviewActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.HuodongInfo;
import com.elrovex.publicy.BitmapCache;

import java.util.List;

public class ZixunAdapter extends BaseAdapter {
	
	Activity activity;
	List<HuodongInfo.Hongdong> zixunlist;
	/**
	 * Holds the Holder of the row bound last; it is reassigned on each getView and used only
	 * within that call.
	 */
	Holder holder;
	Bitmap bitmap;
	
	ImageLoader imageLoader;
	Gson gson;
	
	public ZixunAdapter(Activity activity, List<HuodongInfo.Hongdong> zixunlist) {
		this.activity = activity;
		this.zixunlist = zixunlist;
		this.imageLoader = new ImageLoader(
				ExampleApplication.getHttpQueue(), new BitmapCache());
		this.gson = new GsonBuilder().create();
	}
	
	@Override
	public int getCount() {
		
		return zixunlist.size();
	}

	@Override
	public Object getItem(int position) {
		return zixunlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no row to recycle, so one is inflated, its views are
		// looked up once and kept in a Holder tag; a recycled row gets its Holder back from the
		// tag instead.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.zuixin_item, null);
			
			holder.titleImage = (ImageView) convertView.findViewById(R.id.tu);
			holder.titleText = (TextView) convertView.findViewById(R.id.biaoti);
			holder.dateText = (TextView) convertView.findViewById(R.id.riqi);
			holder.contentText = (TextView) convertView.findViewById(R.id.neirong);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.r1);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.titleText.setText(zixunlist.get(position).getTitle());
		holder.dateText.setText(zixunlist.get(position).getSendTime());
		holder.contentText.setText(zixunlist.get(position).getContents());
		
		// Every path sets titleImage, from disk, through Volley with morentupian while loading, or
		// to morentupian when getTitlePic is null, so a recycled row's picture is replaced on each
		// bind.
		if (zixunlist.get(position).getTitlePic() != null) {
			String[] paths = zixunlist.get(position).getTitlePic().split("\\/");
			String name = paths[paths.length - 1];
			if (SaveImage.fileIsExists(name)) {
				
				bitmap = SaveImage.getDiskBitmap(name);
				holder.titleImage.setImageBitmap(bitmap);
				
			} else {
				SaveImage.save(UrlCommon.BASEURL
						+ zixunlist.get(position).getTitlePic(), name);
				
				ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
						holder.titleImage, R.drawable.morentupian,
						R.drawable.morentupian);
				imageLoader.get(UrlCommon.BASEURL
						+ zixunlist.get(position).getTitlePic(), imageListener);
			}
		} else {
			holder.titleImage.setImageResource(R.drawable.morentupian);
		}
		
		
		// The listener is set again on every bind so that a recycled row opens the entry at its
		// current position.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = zixunlist.get(position).getIsHtml();
				
				// A null or empty address makes the tap do nothing.
				if (url != null && !url.equals("")) {
					String lower = url.toLowerCase();
					if (lower.startsWith("http://") || lower.startsWith("https://")) {
						Intent intent = new Intent(activity, WebviewActivity.class);
						intent.putExtra("url", url);
						activity.startActivity(intent);
					} else {
						// no scheme given: prefix one
						String newurl = "http://" + url.toLowerCase();
						Intent intent = new Intent(activity, WebviewActivity.class);
						intent.putExtra("url", newurl);
						activity.startActivity(intent);
					}
				}
			}
		});
		
		
		return convertView;
	}
	
	/**
	 * Caches one row's child views so that binding a recycled row needs no findViewById calls.
	 */
	class Holder {
		ImageView titleImage;
		TextView titleText;
		TextView dateText;
		TextView contentText;
		RelativeLayout itemLayout;
	}
}
