/*
 * Binds a list of Hongdong items to rows that show the title, send time, contents and an optional
 * title picture, and opens the article screen when a row is tapped. Row views are recycled: the
 * first bind of a view builds a Holder and stores it as the view's tag, and later binds read it
 * back. The picture is named by the last segment of its path. A file already on disk under that
 * name is decoded directly. Otherwise it is passed to SaveImage.save and also fetched through
 * Volley's ImageLoader. On tap the item is copied into a YishengDongtaiInfo.Dongtai and sent as
 * JSON.
 */
package com.elrovex.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.google.gson.GsonBuilder;
import com.elrovex.activity.jiankang.WenZhangActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.HuodongInfo;
import com.elrovex.info.YishengDongtaiInfo;
import com.elrovex.publicy.BitmapCache;

import java.util.List;

public class ZixunAdapter2 extends BaseAdapter{
	Activity activity;
	List<HuodongInfo.Hongdong> zixunlist;
	ImageLoader imageLoader;
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound during that call.
	 */
	Holder holder;
	Gson gson;
	Bitmap bitmap;
	public ZixunAdapter2(Activity activity,List<HuodongInfo.Hongdong> zixunlist){
		this.activity = activity;
		this.zixunlist = zixunlist;
		// Uses the application-wide Volley request queue, with a BitmapCache created for this
		// adapter instance.
		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(),new BitmapCache());
		gson = new GsonBuilder().create();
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
		// The id is just the position, so it does not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflating and looking up the child views happens only once per row view; a recycled view
		// carries its Holder in the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.zuixin_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.tu);
			holder.title = (TextView) convertView.findViewById(R.id.biaoti);
			holder.date = (TextView) convertView.findViewById(R.id.riqi);
			holder.content = (TextView) convertView.findViewById(R.id.neirong);
			holder.row = (RelativeLayout) convertView.findViewById(R.id.r1);
			
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.title.setText(zixunlist.get(position).getTitle());
		holder.date.setText(zixunlist.get(position).getSendTime());
		holder.content.setText(zixunlist.get(position).getContents());
		
		
		
		// A null picture hides the icon. The VISIBLE call below is needed because a recycled view
		// may still be hidden from an earlier row.
		if (zixunlist.get(position).getTitlePic() == null) {
			holder.icon.setVisibility(View.GONE);
		} else {
			
			
			
			holder.icon.setVisibility(View.VISIBLE);
			// Example: a path "img/news/a.jpg" gives the name "a.jpg"; a path with no slash is
			// used whole as the name.
			String[] paths = zixunlist.get(position).getTitlePic().split("\\/");
			String name = paths[paths.length - 1];
			if (SaveImage.fileIsExists(name)) {
				bitmap = SaveImage.getDiskBitmap(name);
				holder.icon.setImageBitmap(bitmap);
			} else {
				// The placeholder drawable is passed as both the default and the error image, so
				// it shows while loading and if the request fails.
				SaveImage.save(UrlCommon.BASEURL
						+ zixunlist.get(position).getTitlePic(), name);

				ImageListener imageListener = ImageLoader.getImageListener(
						holder.icon, R.drawable.morentupian,
						R.drawable.morentupian);
				imageLoader.get(UrlCommon.BASEURL
						+ zixunlist.get(position).getTitlePic(), imageListener);
			}

			

		}

		
		
		
		// The listener is set again on every bind so a recycled row opens the item now at this
		// position, not the one it showed before.
		holder.row.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				YishengDongtaiInfo dongtaiInfo = new YishengDongtaiInfo();
				YishengDongtaiInfo.Dongtai dongtai = dongtaiInfo.new Dongtai();
				dongtai.setContents(zixunlist.get(position).getContents());
				dongtai.setDialogpic(zixunlist.get(position).getTitlePic());
				dongtai.setTitle(zixunlist.get(position).getTitle());
				dongtai.setSendDate(zixunlist.get(position).getSendTime());
				dongtai.setId(zixunlist.get(position).getId());
				Intent intent = new Intent(activity,
						WenZhangActivity.class);
				// The receiving screen reads the item under the "gson" key. Here titlePic becomes
				// dialogpic and sendTime becomes sendDate.
				intent.putExtra("gson", gson.toJson(dongtai));
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
	class Holder{
		ImageView icon;
		TextView title;
		TextView date;
		TextView content;
		RelativeLayout row;
	}
}
