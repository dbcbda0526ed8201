package com.elrovex.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 按本地路径异步读取图片：内存里有就直接返回，没有就在子线程解码，完成后在主线程回调。
 */
public class AsyncImageLoaderByPath {

	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imagePath);
	}

	private final Activity activity;
	/**
	 * Bitmaps by path, up to an eighth of the heap, counted in bytes.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public AsyncImageLoaderByPath(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the cached bitmap of absPath, or null after starting to decode the file; cb then
	 * gets the bitmap on the main thread, unless the file cannot be decoded.
	 */
	public Bitmap loadBitmapByPath(final String absPath, final ImageView iv,
			final ImageCallback cb) {
		Bitmap cached = cache.get(absPath);
		if (cached != null) {
			return cached;
		}
		new Thread() {
			public void run() {
				final Bitmap bitmap;
				try {
					FileInputStream in = new FileInputStream(absPath);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				if (bitmap == null) {
					return;
				}
				cache.put(absPath, bitmap);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						cb.imageLoaded(bitmap, iv, absPath);
					}
				});
			}
		}.start();
		return null;
	}
}
