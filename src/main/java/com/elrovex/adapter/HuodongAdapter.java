package com.elrovex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.elrovex.activity.zhenhou.WebviewActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.AsyncImageLoaderByPath;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.HuodongInfo;
import com.elrovex.publicy.BitmapCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter for the activity list. It implements ImageCallback so that bitmaps read from disk later
 * are set through imageLoaded.
 */
public class HuodongAdapter extends BaseAdapter implements AsyncImageLoaderByPath.ImageCallback {

	Activity activity;
	List<HuodongInfo.Hongdong> listzong;
	ImageLoader imageLoader;// 定义图片加载器
	Holder holder;
	Bitmap bitmap;
	AsyncImageLoaderByPath asy;
	/**
	 * This is resolved once, when the class loads, and must match the folder SaveImage writes to.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/zoznimage/";

	public HuodongAdapter(Activity activity, List<HuodongInfo.Hongdong> listzong) {

		this.activity = activity;
		this.listzong = listzong;

		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(), new BitmapCache());
		asy = new AsyncImageLoaderByPath(activity);
	}

	@Override
	public int getCount() {
		return listzong.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listzong.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.huodong_item, null);
			holder = new Holder();
			holder.iv = (ImageView) convertView.findViewById(R.id.tupia);
			holder.tv = (TextView) convertView.findViewById(R.id.biaoti);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.tvmessage = (TextView) convertView.findViewById(R.id.jianjie);
			holder.zongti = (RelativeLayout) convertView.findViewById(R.id.zongti);

			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();
		}
		holder.tv.setText(listzong.get(position).getTitle());
		holder.tvmessage.setText(listzong.get(position).getContents());

		// The picture path this row waits for; imageLoaded draws only when it still matches.
		holder.iv.setTag(null);
		if (listzong.get(position).getTitlePic() != null) {

			String[] urlstrings = listzong.get(position).getTitlePic().split("\\/");
			String urlname = urlstrings[urlstrings.length - 1];
			// 判断该图片文件是否存在
			if (SaveImage.fileIsExists(urlname) == true) {

				// This returns a bitmap only when one is already available. Otherwise it returns
				// null and later calls imageLoaded with holder.iv.
				holder.iv.setTag(ALBUM_PATH + urlname);
				Bitmap topicImage = asy.loadBitmapByPath(ALBUM_PATH + urlname, holder.iv, this);
				// 缓存中已有位图时直接显示，否则显示默认图并等待回调
				if (topicImage != null) {
					holder.iv.setImageBitmap(topicImage);
				} else {
					holder.iv.setImageResource(R.drawable.morentupian);
				}
			} else {

				SaveImage.save(UrlCommon.BASEURL + listzong.get(position).getTitlePic(), urlname);
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.iv, R.drawable.morentupian,
						R.drawable.morentupian);
				// Activity images are decoded to at most 200x200.
				imageLoader.get((UrlCommon.BASEURL + listzong.get(position).getTitlePic()), listener, 200, 200);
			}
		} else {

			holder.iv.setImageResource(R.drawable.morentupian);

		}
		// 获取日期的方式
		String time = listzong.get(position).getEndTime();
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String data = sdf.format(now);
		if (time.equals(data)) {

			holder.state.setText("进行中");
		} else {

			try {
				Date date1 = sdf.parse(time);
				Date date2 = sdf.parse(data);
				if (!date1.before(date2)) {
					holder.state.setText("进行中");
				} else if (date1.before(date2)) {
					holder.state.setText("已结束");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		holder.zongti.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String url = listzong.get(position).getIsHtml();
				// A null or empty link means the click does nothing.
				if (url == null || url.equals("")) {
				} else {

					// 下面是把网站处理成以http://”开头
					if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {

						Intent intent = new Intent(activity, WebviewActivity.class);
						intent.putExtra("url", url);
						activity.startActivity(intent);

					} else {

						String newurl = "http://" + url;

						Intent intent = new Intent(activity, WebviewActivity.class);
						intent.putExtra("url", newurl);
						activity.startActivity(intent);
					}
				}

			}
		});
		return convertView;
	}

	class Holder {
		ImageView iv;
		TextView tv;
		TextView tvmessage;
		TextView state;
		RelativeLayout zongti;

	}

	/**
	 * imageView is the view that was passed to loadBitmapByPath; a recycled row now showing
	 * another picture keeps it.
	 */
	@Override
	public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imagePath) {

		if (imagePath.equals(imageView.getTag())) {
			imageView.setImageBitmap(imageBitmap);
		}
	}

}
