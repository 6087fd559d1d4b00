/*
 * Lets ImageView draw normally into an offscreen bitmap the size of the view, then paints that
 * bitmap to the screen through a circular shader. The circle is inscribed in the padded area: a
 * 100 by 80 view with no padding shows a circle of radius 40 centered at (50, 40).
 */
package com.evvazo.longzhidui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：按 ImageView 的方式画出图片，再只把内切圆部分画到屏幕上
 */
public class RoundImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mBitmap;
	private Canvas mBitmapCanvas;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (getDrawable() == null || width == 0 || height == 0) {
			return;
		}
		// The offscreen bitmap is reused while the view size stays the same and is recreated when
		// the size changes.
		if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mBitmapCanvas = new Canvas(mBitmap);
		}
		// Clearing to transparent removes the previous frame, so areas the drawable does not cover
		// keep no stale pixels.
		mBitmap.eraseColor(0);
		super.onDraw(mBitmapCanvas);
		mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		int left = getPaddingLeft();
		int top = getPaddingTop();
		float w = width - left - getPaddingRight();
		float h = height - top - getPaddingBottom();
		canvas.drawCircle(left + w / 2, top + h / 2, Math.min(w, h) / 2, mPaint);
	}
}
