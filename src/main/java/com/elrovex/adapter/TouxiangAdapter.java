package com.elrovex.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.example.jpushdemo.ExampleApplication;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.TouxiangInfo;
import com.elrovex.mainactivity.ChoiseTouActivity;
import com.elrovex.publicy.BitmapCache;
import com.elrovex.view.CircleImageView;

import java.util.List;

/**
 * Avatar choices. Each cell is a CircleImageView tagged with the avatar id.
 */
public class TouxiangAdapter extends BaseAdapter {
	
	ChoiseTouActivity choiseTouActivity;
	ImageLoader imageLoader;
	List<TouxiangInfo.Touxiang> list;
	Bitmap bitmap;
	public TouxiangAdapter(ChoiseTouActivity choiseTouActivity,
			List<TouxiangInfo.Touxiang> list)
	{
		this.choiseTouActivity=choiseTouActivity;
		this.list=list;
		imageLoader=new ImageLoader(ExampleApplication.getHttpQueue(), new BitmapCache());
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
		CircleImageView circleImageView;
		// Only new cells get the background, scaling and size; a recycled cell already has them.
		if(convertView == null){
			circleImageView = new CircleImageView(choiseTouActivity);		 
			circleImageView.setBackgroundResource(R.drawable.yuan1);
			circleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);	 
			// 160 by 160 raw pixels, not scaled by screen density.
			circleImageView.setLayoutParams(new AbsListView.LayoutParams(160,160));		
		}else{
			circleImageView=(CircleImageView) convertView;
		}
		if(list.get(position).getPicUrl()!=null){
			// Cached on disk under the last path segment of the picture URL
			String[] paths=list.get(position).getPicUrl().split("\\/");
			// For example, ".../a/b.png" gives "b.png". Different URLs ending in the same file
			// name share one cache file.
			String name=paths[paths.length-1];
			if(SaveImage.fileIsExists(name)){
				bitmap=SaveImage.getDiskBitmap(name);
				circleImageView.setImageBitmap(bitmap);
			}else{
				
				// On a cache miss, the file is saved for later calls, and this cell loads the
				// image through Volley with the default avatar as placeholder and error image.
				SaveImage.save(UrlCommon.BASEURL+list.get(position).getPicUrl(), name);
				ImageLoader.ImageListener listener=ImageLoader.getImageListener(circleImageView, R.drawable.morentouxiang,R.drawable.morentouxiang);	
				imageLoader.get(UrlCommon.BASEURL+list.get(position).getPicUrl(), listener);
			}
		}else{
			// A null picture URL always shows the default avatar.
			circleImageView.setImageResource(R.drawable.morentouxiang);
		}
		// The tag lets click handlers read which avatar id was chosen.
		circleImageView.setTag(list.get(position).getId());
		return circleImageView;
	}

}
