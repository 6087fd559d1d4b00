/*
 * Draws a centered row of dots and fills the current one. setCount sets how many dots there are.
 * setViewFlow records the view whose width onScrolled divides by. onSwitched and onScrolled both
 * move the highlight, and both reduce positions modulo the count so wrapped positions stay in
 * range.
 */
package com.evvazo.longzhidui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播的圆点指示器：每张图一个圆点，当前的一个实心，其余空心
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mSpacing;
	private int mCount;
	private int mCurrent;
	private ViewFlow mViewFlow;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mSpacing = 8 * density;
		mActivePaint.setStyle(Paint.Style.FILL);
		mActivePaint.setColor(0xFFFFFFFF);
		mInactivePaint.setStyle(Paint.Style.STROKE);
		mInactivePaint.setStrokeWidth(density);
		mInactivePaint.setColor(0xFFFFFFFF);
	}

	public void setCount(int count) {
		mCount = count;
		// Keeps the current dot inside the new count: current 4 with count 3 becomes 1.
		// requestLayout is needed because the measured width depends on the count.
		mCurrent = count > 0 ? mCurrent % count : 0;
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		mCurrent = mCount > 0 ? position % mCount : 0;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		if (mViewFlow == null || mViewFlow.getWidth() == 0 || mCount == 0) {
			return;
		}
		// 滑过一半即换到下一个圆点
		mCurrent = Math.round((float) h / mViewFlow.getWidth()) % mCount;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content width is each dot's diameter plus the gaps between dots, plus one pixel for
		// truncation. With 3 dots at density 2 that is 48 + 32 + 1 = 81 px before padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + mCount * 2 * mRadius
				+ Math.max(0, mCount - 1) * mSpacing + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCount == 0) {
			return;
		}
		float total = mCount * 2 * mRadius + (mCount - 1) * mSpacing;
		// The dot row is centered inside the padded area, so any extra width from the layout is
		// split evenly on both sides.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < mCount; i++) {
			float cx = left + mRadius + i * (2 * mRadius + mSpacing);
			canvas.drawCircle(cx, cy, mRadius, i == mCurrent ? mActivePaint : mInactivePaint);
		}
	}
}
