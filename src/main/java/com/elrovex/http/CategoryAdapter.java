/*
 * Flattens a list of Category sections into one ListView, where each section yields a header row
 * followed by its items. getCount sums every section's getItemCount. getItem and getItemViewType
 * walk the sections, subtracting their sizes to turn a flat position into a section-local index.
 * getView inflates a header or item layout by that type, and two view types keep recycled rows
 * matched to their layout. Headers are disabled as rows, but their "more" icon opens
 * JiankangActivity; item rows open their link in WebviewActivity.
 */
package com.elrovex.http;

import android.content.Context;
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
import com.elrovex.activity.jiankang.JiankangActivity;
import com.elrovex.activity.zhenhou.WebviewActivity;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.FoundZixunInfo;
import com.elrovex.publicy.BitmapCache;

import java.util.ArrayList;

/*
 * 自定义数据类型，来显示分类、分组数据，即可以显示个大组，每组有个标题，然后有多个项
 */

public class CategoryAdapter  extends BaseAdapter{// 自定义的分类Adapter，用来显示分类
	Context context;
	private ImageLoader imageLoader;
	private static final int TYPE_CATEGORY_ITEM = 0;// 表示为栏目
	private static final int TYPE_ITEM = 1;// 表示为项目
	private LayoutInflater mInflater;// 根据一个XML文件，实例化一个View对象
	private ArrayList<Category> mListData;// 显示数据的list
	
	public CategoryAdapter(Context context, ArrayList<Category> pData){// 构造函数
		mListData = pData;
		mInflater = LayoutInflater.from(context);// 指定上下文，得到一个布局填充器，来填充相应的布局
		this.context = context;
		// Images are requested through the application's shared Volley queue, with BitmapCache as
		// the memory cache.
		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(), new BitmapCache());
	}

	@Override
	public int getCount() {// 获取数据项的个数
		int count = 0;
		if (mListData != null) {
			for (Category category : mListData) {// 将数据遍历出来
				count += category.getItemCount();// 累加每个栏目的项数
			}
			return count;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {// 获取一个指定位置的项
		Object item = null;
		if (mListData != null) {
			// When position equals getCount(), no section matches in the loop below and null is
			// returned.
			if (position >= 0 && position <= getCount()) {
				int categoryFirstIndex = 0;
				for (Category category : mListData) {
					int size = category.getItemCount();
					// Example: sections with 2 and 3 items have sizes 3 and 4; for position 4 the
					// first section gives index 4, not below 3, so the offset becomes 3 and the
					// second section gives index 1, its first item.
					int categoryIndex = position - categoryFirstIndex;
					if (categoryIndex < size) {
						item = category.getItem(categoryIndex);
						break;
					}
					categoryFirstIndex += size;
				}
			} else {
				item = null;
			}
		}
		return item;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int resultType = TYPE_ITEM;
		if (mListData != null) {
			if (position >= 0 && position <= getCount()) {
				int categoryFirstIndex = 0;
				for (Category category : mListData) {
					int size = category.getItemCount();
					int categoryIndex = position - categoryFirstIndex;
					// A row is a header only when it sits exactly at a section's first index; with
					// sizes 3 and 4, headers are at positions 0 and 3.
					if (categoryIndex == 0) {
						resultType = TYPE_CATEGORY_ITEM;
						break;
					}

					categoryFirstIndex += size;
					resultType = TYPE_ITEM;
				}
			} else {
				resultType = TYPE_ITEM;
			}
		} else {
			resultType = TYPE_ITEM;
		}
		return resultType;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView only hands back a convertView made for the same view type, so each branch can
		// reuse it as its own layout.
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_CATEGORY_ITEM:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_header,
						null);
			}
			final String title = (String) getItem(position);
			// Only the text before the first '@' is shown (the whole title if there is none),
			// while the full title is passed on to the next screen.
			String[] titles=title.split("@");
			TextView header = (TextView) convertView.findViewById(R.id.header);
			header.setText(titles[0]);
			ImageView more = (ImageView) convertView.findViewById(R.id.more);
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, JiankangActivity.class);
					intent.putExtra("title", title);
					context.startActivity(intent);
				}
			});
			break;
		case TYPE_ITEM:
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.huodong_item1, null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView
						.findViewById(R.id.biaoti);
				holder.contentIcon = (ImageView) convertView
						.findViewById(R.id.tupian);
				holder.jianjie=(TextView)convertView.findViewById(R.id.jianjie);
				holder.shijian=(TextView)convertView.findViewById(R.id.shijian);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// This row container is looked up on every bind, not cached in the holder.
			final RelativeLayout zongti= (RelativeLayout) convertView.findViewById(R.id.zongti);
			final FoundZixunInfo.FoundZixun.Zixun zixun=(FoundZixunInfo.FoundZixun.Zixun) getItem(position);
			holder.content.setText(zixun.getTitle());
			holder.shijian.setText(zixun.getSendTime());
			holder.jianjie.setText(zixun.getContents());
			if (zixun.getTitlePic() != null) {
				// The last path segment after '/' is the disk file name, e.g. "a/b/c.jpg" gives
				// "c.jpg".
				String[] paths = zixun.getTitlePic().split("\\/");
				String name = paths[paths.length - 1];
				// A saved copy is decoded from disk. Otherwise the image is saved for next time
				// and Volley loads it into the view, showing the placeholder while it loads or if
				// it fails.
				if (SaveImage.fileIsExists(name)) {
					Bitmap bitmap = SaveImage.getDiskBitmap(name);
					holder.contentIcon.setImageBitmap(bitmap);
				} else {
					SaveImage.save(UrlCommon.BASEURL + zixun.getTitlePic(),
							name);
					ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
							holder.contentIcon, R.drawable.morentupian,
							R.drawable.morentupian);
					//该方法中第一个参数表示显示图片的ImageView对象，后面两个参数是默认显示和加载异常时显示的图片资源ID
					imageLoader.get(UrlCommon.BASEURL + zixun.getTitlePic(),
							imageListener);
				}
			} else {
				holder.contentIcon.setImageResource(R.drawable.morentupian);
			}
			
			
			
			// 点击打开资讯详情网页
			 zongti.setOnClickListener(new View.OnClickListener(){
         	   @Override
         	public void onClick(View v) {
         		String url=zixun.getIsHtml();
         	    	if(url!=null&&!url.equals("")){
         	    		 if(url.toLowerCase().startsWith("http://")||url.toLowerCase().startsWith("https://"))
         	    	     {
         	    			Intent intent=new Intent(context,WebviewActivity.class);
         	    			intent.putExtra("url", url);
         	    			context.startActivity(intent);
         	    	     }else{
         	    	    	 String newurl="http://"+url;
         	    		Intent intent=new Intent(context,WebviewActivity.class);
         	    			intent.putExtra("url", newurl);
         	    			context.startActivity(intent);
         	    	     }
         	    		
         	    	}
               
         	}
        	 });
			
			break;

		}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be selected, which is why areAllItemsEnabled returns false.
		return getItemViewType(position) != TYPE_CATEGORY_ITEM;
	}

	private class ViewHolder {
		TextView content,jianjie,shijian;
		ImageView contentIcon;
		RelativeLayout zongti;
	}
	

}
