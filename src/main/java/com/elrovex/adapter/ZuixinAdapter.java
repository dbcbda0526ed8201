/*
 * Binds YishengDongtaiInfo.Dongtai items to rows that show the title, contents, send date and an
 * optional picture, inflating a new row on each call. The picture is named by the last segment of
 * its path. If SaveImage reports that file exists, AsyncImageLoaderByPath reads it from ALBUM_PATH
 * plus the name. A bitmap that comes back at once is shown immediately; one that comes later
 * arrives through imageLoaded. Otherwise the file is handed to SaveImage.save and fetched through
 * the ImageLoader supplied by the activity, so its cache is shared with the caller.
 */
package com.elrovex.adapter;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.elrovex.activity.zhaoyisheng.ZuixinActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.AsyncImageLoaderByPath;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.YishengDongtaiInfo;

import java.util.List;

public class ZuixinAdapter extends BaseAdapter implements
		AsyncImageLoaderByPath.ImageCallback {

	/**
	 * Overwritten on every getView and only meaningful during that call.
	 */
	ImageView imageView;
	TextView title;
	TextView content;
	TextView date;
	List<YishengDongtaiInfo.Dongtai> listdong;
	ZuixinActivity activity;
	ImageLoader imageLoader;
	/**
	 * The folder on external storage whose files are read by name when the picture is already
	 * present.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/zoznimage/";
	AsyncImageLoaderByPath asyncLoader;

	public ZuixinAdapter(ZuixinActivity activity,
			List<YishengDongtaiInfo.Dongtai> listdong, ImageLoader imageLoader) {
		this.activity = activity;
		this.listdong = listdong;
		this.imageLoader = imageLoader;
		asyncLoader = new AsyncImageLoaderByPath(activity);
	}

	@Override
	public int getCount() {
		return listdong.size();
	}

	@Override
	public Object getItem(int position) {
		return listdong.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.zuixin_item, null);
		title = (TextView) view.findViewById(R.id.biaoti);
		content = (TextView) view.findViewById(R.id.neirong);
		date = (TextView) view.findViewById(R.id.riqi);
		imageView = (ImageView) view.findViewById(R.id.tu);
		title.setText((listdong.get(position).getTitle()));
		content.setText(listdong.get(position).getContents());
		date.setText(listdong.get(position).getSendDate());

		// A null dialogpic hides the picture; otherwise it is made visible again.
		if (listdong.get(position).getDialogpic() == null) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			String[] paths = listdong.get(position).getDialogpic()
					.split("\\/");
			String name = paths[paths.length - 1];
			if (SaveImage.fileIsExists(name)) {

				// This adapter is the callback. A null return leaves the view as inflated until
				// imageLoaded sets the bitmap on the ImageView passed in.
				Bitmap bitmap = asyncLoader.loadBitmapByPath(ALBUM_PATH + name,
						imageView, ZuixinAdapter.this);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			} else {
				SaveImage.save(UrlCommon.BASEURL
						+ listdong.get(position).getDialogpic(), name);
				ImageListener imageListenern = ImageLoader.getImageListener(
						imageView, R.drawable.morentupian,
						R.drawable.morentupian);
				// Volley scales the decoded image to fit within 150 by 150 pixels. The placeholder
				// serves as both the default and the error image.
				imageLoader.get(UrlCommon.BASEURL
						+ listdong.get(position).getDialogpic(),
						imageListenern, 150, 150);
			}
		}
		return view;
	}

	/**
	 * Sets the bitmap on the ImageView the loader hands back. Rows are not recycled, so that view
	 * still belongs to the row that asked for it.
	 */
	@Override
	public void imageLoaded(Bitmap imageBitmap, ImageView imageView,
			String imagePath) {
		imageView.setImageBitmap(imageBitmap);
	}
}
