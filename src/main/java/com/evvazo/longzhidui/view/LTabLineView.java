/*
 * Draws one underline for a row of tabs whose widths follow the weights in an LTabLineViewOption.
 * onChange stores the page and the scroll fraction. onDraw finds the line's center and length for
 * that tab and, while the page is scrolling, blends both linearly toward the next tab. Nothing is
 * drawn until setOption supplies a non-empty weight array.
 */
package com.evvazo.longzhidui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 标签下方的指示线：线在当前标签下居中，长度按标签文字的字数乘字号（不超过标签宽），
 * 页面滑动时随 onChange 在相邻两个标签之间移动并渐变长度
 */
public class LTabLineView extends View {

	private LTabLineViewOption mOption;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private int mPosition;
	private float mOffset;

	public LTabLineView(Context context) {
		super(context);
	}

	public LTabLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOption(LTabLineViewOption option) {
		mOption = option;
		mPaint.setColor(option.getLineColor());
		invalidate();
	}

	/**
	 * @param position 当前页
	 * @param offset   向下一页滑过的比例，0 到 1
	 */
	public void onChange(int position, float offset) {
		mPosition = position;
		mOffset = offset;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Without an exact height, the line defaults to 3 dp thick.
			height = (int) (3 * getResources().getDisplayMetrics().density);
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mOption == null || mOption.getTabWeight() == null || mOption.getTabWeight().length == 0) {
			return;
		}
		int count = mOption.getTabWeight().length;
		// The position is clamped to the tab range, so an out-of-range page draws under the first
		// or last tab.
		int position = Math.max(0, Math.min(mPosition, count - 1));
		float center = getCenter(position);
		float length = getLineLength(position);
		// With weights {1, 1} on a 400 px view, the centers are 100 and 300. At offset 0.25 the
		// center becomes 150, and lengths of 60 and 120 blend to 75.
		if (mOffset > 0 && position + 1 < count) {
			center += (getCenter(position + 1) - center) * mOffset;
			length += (getLineLength(position + 1) - length) * mOffset;
		}
		float height = getHeight();
		mRect.set(center - length / 2, 0, center + length / 2, height);
		if (mOption.isRoundHead()) {
			// A corner radius of half the height gives fully rounded ends.
			canvas.drawRoundRect(mRect, height / 2, height / 2, mPaint);
		} else {
			canvas.drawRect(mRect, mPaint);
		}
	}

	private int getTotalWeight() {
		int total = 0;
		for (int weight : mOption.getTabWeight()) {
			total += weight;
		}
		return total;
	}

	private float getTabWidth(int index) {
		// Each tab takes a share of the view width in proportion to its weight. The total weight
		// is recomputed on every call.
		return getWidth() * mOption.getTabWeight()[index] / (float) getTotalWeight();
	}

	private float getCenter(int index) {
		float left = 0;
		for (int i = 0; i < index; i++) {
			left += getTabWidth(i);
		}
		return left + getTabWidth(index) / 2;
	}

	private float getLineLength(int index) {
		float tabWidth = getTabWidth(index);
		int[] textLength = mOption.getTabTextLength();
		// Without a text length for this tab, or without a positive text size, the line spans the
		// whole tab. Otherwise it is the character count times the text size, capped at the tab
		// width: 4 characters at size 30 gives 120.
		if (textLength == null || index >= textLength.length || mOption.getTextSize() <= 0) {
			return tabWidth;
		}
		return Math.min(tabWidth, textLength[index] * mOption.getTextSize());
	}
}
