/*
 * Shows a list of maps as swipeable pages in a ViewPager with a caption bar laid over the bottom.
 * setImages stores the list, creates one Volley ImageLoader on first use, attaches a new
 * SlideAdapter and shows the first caption. The page-change listener keeps the caption in step
 * with the current page. play() schedules the next Runnable on the handler, which turns one page
 * and schedules itself again until it is removed.
 */
package com.elrovex.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.elrovex.clinic.R;
import com.elrovex.publicy.BitmapCache;
import com.example.jpushdemo.ExampleApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页轮播图：每页一张图（"image"），底部显示标题（"title"），自动翻页。
 * A tap on a page calls the listener given to setOnClickListener with the page's view, whose tag
 * is that page's map.
 */
public class SlideShowView extends FrameLayout {

	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final int INTERVAL = 4000;

	private ViewPager viewPager;
	private TextView titleView;
	/**
	 * Held by reference; setImages does not copy, so the adapter and the captions read the
	 * caller's list.
	 */
	private ArrayList<HashMap<String, Object>> images = new ArrayList<HashMap<String, Object>>();
	private OnClickListener pageClickListener;
	private ImageLoader imageLoader;
	private final Handler handler = new Handler();
	private final Runnable next = new Runnable() {
		public void run() {
			// With zero or one image the pager stays where it is, but the timer keeps running.
			if (images.size() > 1) {
				// Wraps from the last page back to the first; for example, with 3 images, page 2
				// goes to (2 + 1) % 3 = 0.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size(), true);
			}
			// Posting itself again makes the Runnable repeat; it stops only when removeCallbacks
			// runs in play() or onDetachedFromWindow.
			handler.postDelayed(this, INTERVAL);
		}
	};

	public SlideShowView(Context context) {
		super(context);
		init(context);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		// Half-transparent black behind the caption keeps the white text readable over any image.
		titleView.setBackgroundColor(Color.parseColor("#80000000"));
		titleView.setSingleLine(true);
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		titleView.setPadding(pad * 2, pad, pad * 2, pad);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
	}

	/**
	 * Keeps the listener for the pages instead of making the whole view clickable.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		// Not passed to super, so the frame itself is not made clickable; each page forwards its
		// clicks to this listener.
		pageClickListener = l;
	}

	public void setImages(ArrayList<HashMap<String, Object>> list) {
		images = list;
		if (imageLoader == null) {
			// Created once and reused by later setImages calls; it loads through the app's request
			// queue with a BitmapCache.
			imageLoader = new ImageLoader(ExampleApplication.getHttpQueue(),
					new BitmapCache());
		}
		// A new adapter makes the pager build all its pages again from the new list.
		viewPager.setAdapter(new SlideAdapter());
		// The pager starts on page 0 of the new adapter, so that page's caption is set here.
		showTitle(0);
	}

	/**
	 * Starts turning the pages every few seconds; a second call restarts the timer.
	 */
	public void play() {
		handler.removeCallbacks(next);
		handler.postDelayed(next, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer so the Runnable no longer posts after the view leaves the window.
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}

	private void showTitle(int position) {
		// A missing "title", or a position past the end of the list, hides the caption bar.
		Object title = position < images.size() ? images.get(position).get("title") : null;
		titleView.setText(title == null ? "" : title.toString());
		titleView.setVisibility(title == null ? GONE : VISIBLE);
	}

	private class SlideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			HashMap<String, Object> map = images.get(position);
			ImageView page = new ImageView(getContext());
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The placeholder stays when the map has no "image" entry, and getImageListener below
			// also uses it as the default and error image.
			page.setImageResource(R.drawable.morentupian);
			page.setTag(map);
			page.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (pageClickListener != null) {
						pageClickListener.onClick(v);
					}
				}
			});
			Object url = map.get("image");
			if (url != null) {
				// getImageListener puts the loaded bitmap on this page when the request completes.
				imageLoader.get(url.toString(), ImageLoader.getImageListener(page,
						R.drawable.morentupian, R.drawable.morentupian));
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page view is its own key object, which is why isViewFromObject compares by
			// identity.
			container.removeView((View) object);
		}
	}
}
