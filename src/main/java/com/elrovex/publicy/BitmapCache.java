package com.elrovex.publicy;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory Volley image cache keyed by URL.
 */
public class BitmapCache implements ImageLoader.ImageCache {
	/**
	 * The limit is in bytes, because sizeOf returns bytes: 30 × 1024 × 1024 = 31,457,280.
	 */
	private int maxSize = 30 * 1024 * 1024;
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			maxSize) {
		@SuppressLint("NewApi")
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Pixel bytes of one bitmap: 100 rows of 400 bytes count as 40,000.
			return value.getRowBytes() * value.getHeight();

		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		try {
			cache.put(url, bitmap);
		} catch (Exception e) {

		}
	}

	/**
	 * Volley's listener that shows the placeholder while loading and on error, drawing into the
	 * view only while its tag still holds the photo: a recycled row now showing another photo keeps it.
	 */
	public static ImageLoader.ImageListener tagged(final ImageView view, final String photo, int placeholder) {
		final ImageLoader.ImageListener listener = ImageLoader.getImageListener(view, placeholder, placeholder);
		return new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (photo.equals(view.getTag())) {
					listener.onResponse(response, isImmediate);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (photo.equals(view.getTag())) {
					listener.onErrorResponse(error);
				}
			}
		};
	}

}
