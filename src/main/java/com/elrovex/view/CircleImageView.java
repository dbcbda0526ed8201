/*
 * Replaces ImageView's drawing with a circle filled from the current drawable. onDraw gets a
 * bitmap through toBitmap, scales it to cover the padded content box, and centres it. It then
 * paints a circle whose diameter is the box's shorter side, using a BitmapShader. The paint and
 * matrix are reused across draws, and a new shader is made on each draw.
 */
package com.elrovex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按中心裁剪铺满，再裁成圆形画出。
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when there is no drawable or when the content box has no area.
		Bitmap bitmap = toBitmap(getDrawable(), w, h);
		if (bitmap == null) {
			return;
		}
		// Centre-crop the bitmap to the content box, then fill a circle with it.
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		// Taking the larger ratio makes the bitmap cover the box; for example, a 200x100 bitmap in
		// a 100x100 box gets scale max(0.5, 1) = 1, and the translate shifts it by (100 - 200) / 2
		// = -50 so its middle shows.
		matrix.setScale(scale, scale);
		matrix.postTranslate(getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2,
				getPaddingTop() + (h - bitmap.getHeight() * scale) / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f,
				Math.min(w, h) / 2f, paint);
	}

	/**
	 * Returns a BitmapDrawable's own bitmap. Any other drawable is rendered into a new bitmap at
	 * its intrinsic size, or at the box size when it reports none, as a ColorDrawable does with
	 * -1.
	 */
	private Bitmap toBitmap(Drawable drawable, int w, int h) {
		if (drawable == null || w <= 0 || h <= 0) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		// A new bitmap is made on every draw for drawables that are not BitmapDrawables.
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		// The drawable's bounds are saved and restored so that drawing here does not move it for
		// ImageView.
		Rect old = drawable.copyBounds();
		drawable.setBounds(0, 0, bw, bh);
		drawable.draw(c);
		drawable.setBounds(old);
		return bitmap;
	}
}
