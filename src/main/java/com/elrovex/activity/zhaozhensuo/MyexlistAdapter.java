/*
 * Binds a list of clinics, with a list of sign entries under each, to an expandable list,
 * inflating a new row for every group and child. Each group row shows the clinic's name, address,
 * visit count, rating and picture, plus a flow of small icons, one per special entry. Tapping a
 * group row turns the clinic into JSON with Gson and starts ZhensuoxiangActivity with it in the
 * "gson" extra. Every image (clinic picture, special icon, child icon) follows one path: the last
 * '/'-separated segment of its relative path names a file, which is read from disk if it exists;
 * otherwise SaveImage.save is called and the image is fetched from UrlCommon.BASEURL plus the path
 * through the shared ImageLoader.
 */
package com.elrovex.activity.zhaozhensuo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.example.jpushdemo.ExampleApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrovex.clinic.R;
import com.elrovex.common.SaveImage;
import com.elrovex.common.UrlCommon;
import com.elrovex.info.ZhensuosInfo;
import com.elrovex.info.ZhensuosInfo.Zhensuo;
import com.elrovex.publicy.BitmapCache;
import com.elrovex.view.FlowLayout;

import java.util.List;

/**
 * Expandable list of clinics. Group i is listzhen[i] and its children are childlist[i], so
 * childlist needs an entry for every group position or getChildrenCount throws.
 */
public class MyexlistAdapter extends BaseExpandableListAdapter {

	FindClinicActivity activity;
	List<ZhensuosInfo.Zhensuo> listzhen;
	ExpandableListView clinicListView;
	Gson gson;
	List<List<Zhensuo.BaseClincSignDTO>> childlist;
	ImageLoader imageLoader;
	/**
	 * Side length in pixels of each special icon, computed once in the constructor from 20dp.
	 */
	int px;
	Holder holder;
	Bitmap bitmap;

	public MyexlistAdapter(FindClinicActivity activity,
			ExpandableListView clinicListView, List<Zhensuo> listzhen,
			List<List<Zhensuo.BaseClincSignDTO>> childlist) {
		super();
		this.activity = activity;
		this.clinicListView = clinicListView;
		this.listzhen = listzhen;
		// With a display density of 1.5 this gives 20 * 1.5 + 0.5 = 30.5, truncated to 30 px.
		px = dip2px(activity, 20);
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();
		this.childlist = childlist;

		// One ImageLoader serves every row, sending requests through the application's Volley
		// queue and checking the BitmapCache before each request.
		imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(),
				new BitmapCache());
		
	}

	class Holder
	{
		
	}
	@Override
	public int getGroupCount() {
		return listzhen.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childlist.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listzhen.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childlist.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, so they change whenever the lists change and cannot be reported as
	 * stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates a new row and all the lookups below
		// work on that fresh layout.
		final View view = LayoutInflater.from(activity).inflate(
				R.layout.zhaozhensuoitem, null);
		RelativeLayout relativeLayout = (RelativeLayout) view
				.findViewById(R.id.zhensuo_item);
		final ImageView arrow = (ImageView) view.findViewById(R.id.jiantou);
		TextView nameText = (TextView) view.findViewById(R.id.text_clinicname);
		TextView addressText = (TextView) view.findViewById(R.id.text_address);
		TextView visitsText = (TextView) view.findViewById(R.id.text_yijiezhen);
		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar1);
		 ImageView clinic_pic=(ImageView)view.findViewById(R.id.clinic_pic);
		FlowLayout flowLayout = (FlowLayout)view.findViewById(R.id.flowlayout);
		// One params object is shared by every icon in this row: each icon is px by px, with 5 px
		// of space on its right and top.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				px, px);
		lp.leftMargin = 0;
		lp.rightMargin = 5;
		lp.topMargin = 5;
		lp.bottomMargin = 0;

		
		flowLayout.removeAllViews();
		for (int i = 0; i < listzhen.get(groupPosition).getSpecialList().size(); i++) {

			ImageView roundImage = new ImageView(activity);
			roundImage.setScaleType(ScaleType.FIT_XY);
			if(
					listzhen.get(groupPosition).getSpecialList()
					.get(i).getMomo()!=null)
			{
     String path=listzhen.get(groupPosition).getSpecialList()
					.get(i).getMomo();
     // For a path such as "upload/img/a.png" the split yields ["upload", "img", "a.png"], so the
     // file name is "a.png".
     String[] paths=path.split("\\/");

     // use the locally saved file if present, otherwise save it and load it from the server
     String name=paths[paths.length-1];
					if(SaveImage.fileIsExists(name))
					{
						bitmap=	SaveImage.getDiskBitmap(name);
						roundImage.setImageBitmap(bitmap);
					}else {
						// The full URL is passed with the same short name that fileIsExists
						// checks, so later binds can look up the image under that name.
						SaveImage.save(UrlCommon.BASEURL+listzhen.get(groupPosition).getSpecialList()
								.get(i).getMomo(),name);
						// The same placeholder drawable is shown while loading and if the request
						// fails.
						ImageListener imageListener = ImageLoader.getImageListener(roundImage,
								R.drawable.morentupian, R.drawable.morentupian);
						imageLoader.get(UrlCommon.BASEURL+listzhen.get(groupPosition).getSpecialList()
								.get(i).getMomo(), imageListener);
					}

			}
			else
			{
				roundImage.setImageResource(R.drawable.morentupian);
			}
			
			flowLayout.addView(roundImage, lp);
		}

		// The three parts are joined with no separator between them.
		String address = listzhen.get(groupPosition).getProvinceName()
				+ listzhen.get(groupPosition).getCityName()
				+ listzhen.get(groupPosition).getDistrictName();

		nameText.setText(listzhen.get(groupPosition).getClincName());
		addressText.setText(address);
		// The visit count is wrapped in fixed Chinese text before and after the number.
		visitsText.setText("已接待" + listzhen.get(groupPosition).getTotalVisNum()
				+ "人");
		ratingBar.setRating(listzhen.get(groupPosition).getAvgValue());

		// The listener captures groupPosition, so it serializes whatever clinic sits at that index
		// at the moment of the click.
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ZhensuoxiangActivity.class);
				intent.putExtra("gson",
						gson.toJson(listzhen.get(groupPosition)));
				activity.startActivity(intent);
			}
		});

		// The icon flow is shown only while the group is collapsed and hidden once it is expanded,
		// and the arrow drawable switches to match.
		if (!isExpanded) {
			flowLayout.setVisibility(View.VISIBLE);
			arrow.setImageResource(R.drawable.zhankai);
		} else {
			flowLayout.setVisibility(View.GONE);
			arrow.setImageResource(R.drawable.bihe);

		}
		if(listzhen.get(groupPosition)
				.getPic()!=null)
		{
     String path=listzhen.get(groupPosition)
				.getPic();
     String[] paths=path.split("\\/");

     String name=paths[paths.length-1];
					if(SaveImage.fileIsExists(name))
					{
						bitmap=	SaveImage.getDiskBitmap(name);
						clinic_pic.setImageBitmap(bitmap);
					}else {
						SaveImage.save(UrlCommon.BASEURL+listzhen.get(groupPosition)
								.getPic(),name);
						ImageListener imageListener = ImageLoader.getImageListener(clinic_pic,
								R.drawable.morentupian, R.drawable.morentupian);
						// The clinic picture is requested with a 100 by 100 maximum size, while
						// the icons above and in child rows are requested without a size limit.
						imageLoader.get(UrlCommon.BASEURL+listzhen.get(groupPosition)
								.getPic(), imageListener,100,100);
					}

		}
		else
		{
			clinic_pic.setImageResource(R.drawable.morentupian);
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Child rows are also inflated new on every call; each shows a sign name and its icon.
		View view = LayoutInflater.from(activity).inflate(
				R.layout.zhaozhensuochilditem, null);
		TextView signText = (TextView) view.findViewById(R.id.textView1);
		ImageView icon = (ImageView) view.findViewById(R.id.imageView1);
		signText.setText(childlist.get(groupPosition).get(childPosition)
				.getSignName());
		
		if(childlist.get(groupPosition).get(childPosition)
				.getMomo()!=null)
		{
     String path=childlist.get(groupPosition).get(childPosition)
				.getMomo();
     String[] paths=path.split("\\/");

     String name=paths[paths.length-1];
					if(SaveImage.fileIsExists(name))
					{
						bitmap=	SaveImage.getDiskBitmap(name);
						icon.setImageBitmap(bitmap);
					}else {
						SaveImage.save(UrlCommon.BASEURL+childlist.get(groupPosition).get(childPosition)
								.getMomo(),name);
						ImageListener imageListener = ImageLoader.getImageListener(icon,
								R.drawable.morentupian, R.drawable.morentupian);
						imageLoader.get(UrlCommon.BASEURL+childlist.get(groupPosition).get(childPosition)
								.getMomo(), imageListener);
					}

		}
		else
		{
			icon.setImageResource(R.drawable.morentupian);
		}
		
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Converts dp to pixels, adding 0.5 before the int cast so the result rounds to the nearest
	 * pixel instead of always down.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
