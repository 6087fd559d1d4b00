/*
 * Wraps one content child between a header label and a footer label that start hidden at zero
 * height. onInterceptTouchEvent takes over a vertical drag once the content cannot scroll further
 * that way and the matching listener is set. onTouchEvent then grows the label with the drag. A
 * release past the threshold marks the view refreshing and calls the listener. The owner must then
 * call onHeaderRefreshComplete or onFooterRefreshComplete, because no drag is taken over while
 * refreshing.
 */
package com.evvazo.longzhidui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的布局：包住一个列表或滚动视图，列表在顶部时下拉出现头部，
 * 在底部时上拉出现尾部，拉过阈值松手即回调监听
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int NONE = 0;
	private static final int HEADER = 1;
	private static final int FOOTER = 2;

	private final TextView mHeader;
	private final TextView mFooter;
	private final int mThreshold;
	private final int mTouchSlop;
	private View mContent;
	private int mMode = NONE;
	private boolean mRefreshing;
	private float mDownY;
	private CharSequence mLastUpdated = "";
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The threshold is 60 dp and is compared with the label height, which is half the finger
		// travel. At density 2 that means dragging 240 px.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = newLabel(context);
		mFooter = newLabel(context);
	}

	private TextView newLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setVisibility(GONE);
		return label;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContent = getChildAt(0);
		if (mContent != null) {
			// A height of 0 with weight 1 makes the content fill whatever space the header and
			// footer leave.
			mContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		// The labels are added after inflation so that the inflated content is child 0 when it is
		// read above. The header goes in front of the content and the footer after it.
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing || mContent == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mMode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// canScrollVertically(-1) is false when the content is at its top, so a downward pull
			// there selects the header. The footer needs the content at its bottom. A drag shorter
			// than the touch slop leaves the mode unset.
			if (dy > mTouchSlop && mOnHeaderRefreshListener != null && !mContent.canScrollVertically(-1)) {
				mMode = HEADER;
			} else if (dy < -mTouchSlop && mOnFooterRefreshListener != null && !mContent.canScrollVertically(1)) {
				mMode = FOOTER;
			}
			// Returning true once a mode is set sends the rest of this gesture to onTouchEvent
			// instead of the content.
			return mMode != NONE;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == NONE) {
			// With no active pull, touches are consumed only while a refresh is running.
			return mRefreshing;
		}
		// The absolute distance from the down point is halved, so the label grows at half the
		// finger's speed.
		int distance = (int) Math.abs(ev.getY() - mDownY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mMode == HEADER) {
				show(mHeader, distance, (distance >= mThreshold ? "松开刷新" : "下拉刷新") + "\n" + mLastUpdated);
			} else {
				show(mFooter, distance, distance >= mThreshold ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel or a short pull just hides the label. Otherwise the label stays at
			// threshold height with a progress text until completion is reported.
			if (distance < mThreshold || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				hide(mMode == HEADER ? mHeader : mFooter);
			} else if (mMode == HEADER) {
				mRefreshing = true;
				show(mHeader, mThreshold, "正在刷新…");
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else {
				mRefreshing = true;
				show(mFooter, mThreshold, "正在加载…");
				mOnFooterRefreshListener.onFooterRefresh(this);
			}
			mMode = NONE;
			return true;
		}
		return true;
	}

	private void show(TextView label, int height, CharSequence text) {
		label.setText(text);
		label.getLayoutParams().height = height;
		label.setVisibility(VISIBLE);
		label.requestLayout();
	}

	private void hide(TextView label) {
		label.getLayoutParams().height = 0;
		label.setVisibility(GONE);
		label.requestLayout();
	}

	/**
	 * 头部刷新完成，记下更新时间
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// The saved text appears under the pull hint the next time the header is dragged.
		mLastUpdated = lastUpdated;
		mHeader.setText(lastUpdated);
		onHeaderRefreshComplete();
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		hide(mHeader);
	}

	public void onHeaderRefreshError() {
		// An error hides the header without changing the saved update text.
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		hide(mFooter);
	}
}
