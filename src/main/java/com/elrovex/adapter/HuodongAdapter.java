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

public class HuodongAdapter extends BaseAdapter implements AsyncImageLoaderByPath.ImageCallback {

	Activity activity;
	List<HuodongInfo.Hongdong> listzong;
	ImageLoader imageLoader;// 定义图片加载器
	Holder holder;
	Bitmap bitmap;
	AsyncImageLoaderByPath asyncLoader;
	/**
	 * Disk pictures are read from this folder under external storage, joined with the file name
	 * taken from the picture path.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/zoznimage/";

	public HuodongAdapter(Activity activity, List<HuodongInfo.Hongdong> listzong) {

		this.activity = activity;
		this.listzong = listzong;

		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(), new BitmapCache());
		// One path loader per adapter, and this adapter is its callback through the ImageCallback
		// interface.
		asyncLoader = new AsyncImageLoaderByPath(activity);
	}

	@Override
	public int getCount() {
		return listzong.size();
	}

	@Override
	public Object getItem(int position) {
		return listzong.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.huodong_item, null);
			holder = new Holder();
			holder.titleImage = (ImageView) convertView.findViewById(R.id.tupia);
			holder.titleText = (TextView) convertView.findViewById(R.id.biaoti);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.tvmessage = (TextView) convertView.findViewById(R.id.jianjie);
			holder.zongti = (RelativeLayout) convertView.findViewById(R.id.zongti);

			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();
		}
		holder.titleText.setText(listzong.get(position).getTitle());
		holder.tvmessage.setText(listzong.get(position).getContents());

		// The picture path this row waits for; imageLoaded draws only when it still matches.
		holder.titleImage.setTag(null);
		if (listzong.get(position).getTitlePic() != null) {

			String[] urlstrings = listzong.get(position).getTitlePic().split("\\/");
			// The file name is the text after the last "/" of the picture path.
			String urlname = urlstrings[urlstrings.length - 1];
			// 判断该图片文件是否存在
			if (SaveImage.fileIsExists(urlname) == true) {

				// This returns a bitmap only when one is already available. Otherwise it returns
				// null and later calls imageLoaded with holder.titleImage.
				holder.titleImage.setTag(ALBUM_PATH + urlname);
				Bitmap topicImage = asyncLoader.loadBitmapByPath(ALBUM_PATH + urlname, holder.titleImage, this);
				// 缓存中已有位图时直接显示，否则显示默认图并等待回调
				if (topicImage != null) {
					holder.titleImage.setImageBitmap(topicImage);
				} else {
					holder.titleImage.setImageResource(R.drawable.morentupian);
				}
			} else {

				// The tag stays null on this branch, so any disk load still pending for this
				// recycled view is dropped by imageLoaded instead of covering the Volley picture.
				SaveImage.save(UrlCommon.BASEURL + listzong.get(position).getTitlePic(), urlname);
				// Volley's stock listener shows the placeholder both while loading and on error.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.titleImage, R.drawable.morentupian,
						R.drawable.morentupian);
				imageLoader.get((UrlCommon.BASEURL + listzong.get(position).getTitlePic()), listener, 200, 200);
			}
		} else {

			// No picture path: the placeholder is shown and the null tag set above turns away any
			// late disk callback.
			holder.titleImage.setImageResource(R.drawable.morentupian);

		}
		// 获取日期的方式
		String time = listzong.get(position).getEndTime();
		Date now = new Date();
		// Both dates use the same "yyyy-MM-dd" pattern, so an end date equal to today's string
		// counts as ongoing without parsing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = sdf.format(now);
		if (time.equals(nowDate)) {

			holder.state.setText("进行中");
		} else {

			// Otherwise both strings are parsed to midnight dates: an end date after today stays
			// "进行中" and one day before today gives "已结束".
			try {
				Date endDate = sdf.parse(time);
				Date today = sdf.parse(nowDate);
				if (!endDate.before(today)) {
					holder.state.setText("进行中");
				} else if (endDate.before(today)) {
					holder.state.setText("已结束");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		holder.zongti.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String url = listzong.get(position).getIsHtml();
				// A null or empty link makes the tap do nothing.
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

	/**
	 * Caches one row's child views through the row's tag.
	 */
	class Holder {
		ImageView titleImage;
		TextView titleText;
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

		// A null tag or a different path means the row has moved on, and the bitmap is dropped.
		if (imagePath.equals(imageView.getTag())) {
			imageView.setImageBitmap(imageBitmap);
		}
	}

}
