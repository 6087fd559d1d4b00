/*
 * Horizontal carousel over an Adapter that keeps only a window of child views around the current
 * position: mLoadedViews holds them in adapter order, mCurrentAdapterIndex is the shown position
 * and mCurrentBufferIndex its slot in the window. Children sit side by side, one full width each,
 * and the view scrolls to slot times width. Drags move the scroll directly; on release
 * snapToScreen animates with a Scroller stepped each frame by mScrollStep, and onScrollFinished
 * shifts both indices and calls fillBuffer to recycle and make views so the window recenters. A
 * main-looper Handler drives optional auto advance, and a FlowIndicator hears switches and scroll
 * offsets in adapter coordinates.
 */
package com.evvazo.longzhidui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向滑动的轮播控件：一次显示适配器的一个视图，左右滑动或定时切换到相邻视图。
 * 当前视图两侧各保留 mSideBuffer 个视图。
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		/**
		 * 切换到新视图后回调
		 * 
		 * @param view     当前显示的视图
		 * @param position 它在适配器中的位置
		 */
		void onSwitched(View view, int position);
	}

	/**
	 * Fling speed in pixels per second, as computed in onTouchEvent, above which a release moves
	 * one screen in the fling's direction however short the drag was.
	 */
	private static final int SNAP_VELOCITY = 600;
	private static final int INVALID_SCREEN = -1;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private static final int AUTO_FLOW = 1;

	/**
	 * Children currently attached, in adapter order: index i is adapter position
	 * mCurrentAdapterIndex - mCurrentBufferIndex + i.
	 */
	private final LinkedList<View> mLoadedViews = new LinkedList<View>();
	/**
	 * Detached views that makeView offers back to the adapter as convertView.
	 */
	private final LinkedList<View> mRecycledViews = new LinkedList<View>();
	private Adapter mAdapter;
	private int mSideBuffer = 2;
	private int mCurrentAdapterIndex;
	private int mCurrentBufferIndex;
	/**
	 * Slot the running snap animation is heading for, or INVALID_SCREEN when none is pending;
	 * onScrollFinished acts only on a valid value.
	 */
	private int mNextScreen = INVALID_SCREEN;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private float mDownX;
	private float mDownY;
	private int mTouchSlop;
	private int mMaximumVelocity;

	private FlowIndicator mIndicator;
	private ViewGroup mViewGroup;

	private long mTimeSpan = 3000;
	private boolean mAutoFlow;

	/**
	 * Each AUTO_FLOW message animates one screen forward, or jumps back to position 0 without
	 * animation from the last item, and re-posts itself while mAutoFlow is set; a drag in progress
	 * or a single-item adapter skips the move but keeps the timer going.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AUTO_FLOW && mAutoFlow) {
				if (mTouchState == TOUCH_STATE_REST && mAdapter != null && mAdapter.getCount() > 1) {
					if (mCurrentAdapterIndex < mAdapter.getCount() - 1) {
						// A next slot exists here because fillBuffer keeps at least one view after
						// the current one whenever a later item exists.
						snapToScreen(mCurrentBufferIndex + 1);
					} else {
						setSelection(0);
					}
				}
				sendAutoFlow();
			}
		}
	};

	/**
	 * Applies the Scroller's position and reposts itself until the animation ends, then commits
	 * the switch through onScrollFinished.
	 */
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				ViewCompat.postOnAnimation(ViewFlow.this, this);
			} else {
				onScrollFinished();
			}
		}
	};

	public ViewFlow(Context context) {
		super(context);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		// Distance a finger must move horizontally before checkStartScroll turns the gesture into
		// a drag.
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * 外层的滚动视图：横向滑动轮播时不让它拦截触摸
	 */
	public void setViewGroup(ViewGroup viewGroup) {
		mViewGroup = viewGroup;
	}

	/**
	 * 当前视图每侧保留的视图数
	 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
	}

	/**
	 * 自动切换的间隔（毫秒）
	 */
	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// Arms only the first tick; later ticks are re-armed by the handler and by touchEnd.
		sendAutoFlow();
	}

	private void sendAutoFlow() {
		// Removing first leaves at most one pending tick, so repeated calls restart the delay
		// instead of stacking ticks.
		mHandler.removeMessages(AUTO_FLOW);
		mHandler.sendEmptyMessageDelayed(AUTO_FLOW, mTimeSpan);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-arms the timer that onDetachedFromWindow removed when the view comes back.
		if (mAutoFlow) {
			sendAutoFlow();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeMessages(AUTO_FLOW);
		removeCallbacks(mScrollStep);
		super.onDetachedFromWindow();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// The pool is cleared so views from the previous adapter are never passed to the new one
		// as convertView.
		recycleAll();
		mRecycledViews.clear();
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		// Returns null when nothing is loaded, such as with an empty adapter.
		return mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null;
	}

	/**
	 * 不带动画地显示适配器中 position 处的视图，并重建两侧的视图
	 */
	@Override
	public void setSelection(int position) {
		// Any snap in flight is cancelled first so its onScrollFinished cannot shift the indices
		// set below.
		removeCallbacks(mScrollStep);
		mScroller.forceFinished(true);
		mNextScreen = INVALID_SCREEN;
		recycleAll();
		// Both indices go to 0 with an empty mLoadedViews, which fillBuffer treats as a fresh
		// start at mCurrentAdapterIndex.
		mCurrentAdapterIndex = 0;
		mCurrentBufferIndex = 0;
		if (mAdapter == null || mAdapter.getCount() == 0) {
			scrollTo(0, 0);
			requestLayout();
			return;
		}
		int count = mAdapter.getCount();
		// Clamps the request: 7 with 5 items shows item 4, and -2 shows item 0.
		mCurrentAdapterIndex = Math.max(0, Math.min(position, count - 1));
		fillBuffer();
		notifySwitched();
	}

	/**
	 * 让已载入的视图正好是当前位置两侧各 mSideBuffer 个（至少 1 个）
	 */
	private void fillBuffer() {
		int count = mAdapter.getCount();
		int side = Math.max(1, mSideBuffer);
		// Adapter position of the first loaded view, taken from the indices as they were before
		// this call.
		int first = mCurrentAdapterIndex - mCurrentBufferIndex;
		// Example with 10 items and side 2: current 5 wants 3..7, current 1 wants 0..3, current 9
		// wants 7..9.
		int wantFirst = mCurrentAdapterIndex - Math.min(side, mCurrentAdapterIndex);
		int wantLast = mCurrentAdapterIndex + Math.min(side, count - 1 - mCurrentAdapterIndex);
		// Fresh start: only the current view is made, and the loops below grow the window around
		// it.
		if (mLoadedViews.isEmpty()) {
			first = mCurrentAdapterIndex;
			mLoadedViews.add(makeView(mCurrentAdapterIndex, true));
		}
		// Trims before growing, so recycled views can feed the new ones: window 3..7 after moving
		// to 6 wants 4..8, so view 3 is recycled and view 8 can be made from it.
		while (first < wantFirst && !mLoadedViews.isEmpty()) {
			recycleView(mLoadedViews.removeFirst());
			first++;
		}
		int last = first + mLoadedViews.size() - 1;
		while (last > wantLast && !mLoadedViews.isEmpty()) {
			recycleView(mLoadedViews.removeLast());
			last--;
		}
		while (first > wantFirst) {
			first--;
			// Index 0 keeps child order equal to adapter order, which onLayout relies on.
			mLoadedViews.addFirst(makeView(first, false));
		}
		while (last < wantLast) {
			last++;
			mLoadedViews.addLast(makeView(last, true));
		}
		// The current view's new slot after the window changed at its front.
		mCurrentBufferIndex = mCurrentAdapterIndex - first;
		requestLayout();
		// Scrolls at once so the visible view stays in place although views before it were added
		// or removed.
		scrollTo(mCurrentBufferIndex * getWidth(), 0);
	}

	private View makeView(int position, boolean addToEnd) {
		// Takes the oldest recycled view as convertView; if the adapter returns a different view,
		// the unused one goes back to the pool.
		View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.removeFirst();
		View child = mAdapter.getView(position, convertView, this);
		if (convertView != null && child != convertView) {
			mRecycledViews.add(convertView);
		}
		ViewGroup.LayoutParams params = child.getLayoutParams();
		// Children without layout params get MATCH_PARENT in both directions.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Adds without requesting a layout per child; fillBuffer requests one after all changes.
		addViewInLayout(child, addToEnd ? -1 : 0, params, true);
		return child;
	}

	private void recycleView(View view) {
		removeViewInLayout(view);
		mRecycledViews.add(view);
	}

	private void recycleAll() {
		while (!mLoadedViews.isEmpty()) {
			recycleView(mLoadedViews.removeFirst());
		}
	}

	private void notifySwitched() {
		if (mIndicator != null && !mLoadedViews.isEmpty()) {
			mIndicator.onSwitched(mLoadedViews.get(mCurrentBufferIndex), mCurrentAdapterIndex);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Every child is exactly as wide as this view; without an exact height this view takes the
		// tallest child's height, capped by the limit under AT_MOST.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec;
		if (heightMode == MeasureSpec.EXACTLY) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else if (heightMode == MeasureSpec.AT_MOST) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(maxChildHeight, height) : maxChildHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i*width to (i+1)*width, so slot i is in view at scrollX i*width.
			child.layout(childLeft, 0, childLeft + width, child.getMeasuredHeight());
			childLeft += width;
		}
		// Only resets the scroll while idle, so a layout pass during a drag or animation does not
		// make the view jump.
		if (mScroller.isFinished() && mTouchState == TOUCH_STATE_REST) {
			scrollTo(mCurrentBufferIndex * width, 0);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// 换算成适配器中的横向位置：第一个已载入视图之前的视图也算上
			int offset = (mCurrentAdapterIndex - mCurrentBufferIndex) * getWidth();
			// Example: width 100 with position 5 in slot 2 gives offset 300, so scrollX 200 is
			// reported as 500.
			mIndicator.onScrolled(h + offset, v, oldh + offset, oldv);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartScroll(ev.getX(), ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchEnd();
			break;
		}
		// The gesture is taken from the children only once a horizontal drag has started, so taps
		// still reach them.
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			// A drag on this view that no child claimed is detected here, since interception never
			// saw it start.
			if (mTouchState != TOUCH_STATE_SCROLLING) {
				checkStartScroll(ev.getX(), ev.getY());
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				float x = ev.getX();
				// The scroll moves opposite the finger and is clamped to the loaded views, so a
				// drag cannot pass the first or last loaded one.
				int delta = (int) (mLastMotionX - x);
				mLastMotionX = x;
				int maxX = (getChildCount() - 1) * getWidth();
				scrollTo(Math.max(0, Math.min(maxX, getScrollX() + delta)), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// Pixels per second, capped at the system maximum; a positive value is a rightward
				// fling, which goes back one screen.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				if (velocityX > SNAP_VELOCITY && mCurrentBufferIndex > 0) {
					snapToScreen(mCurrentBufferIndex - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentBufferIndex < getChildCount() - 1) {
					snapToScreen(mCurrentBufferIndex + 1);
				} else {
					// A slow release settles on whichever slot is nearest.
					snapToDestination();
				}
			}
			touchEnd();
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag settles on the nearest slot, like a slow release.
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				snapToDestination();
			}
			touchEnd();
			return true;
		}
		return true;
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void touchDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mLastMotionX = mDownX;
		// Auto advance pauses while a finger is down; touchEnd re-arms it.
		mHandler.removeMessages(AUTO_FLOW);
		if (!mScroller.isFinished()) {
			// 正在滑向某一屏时按下：停在原处，接着拖动
			removeCallbacks(mScrollStep);
			mScroller.abortAnimation();
			mNextScreen = INVALID_SCREEN;
			setScrolling();
		} else {
			mTouchState = TOUCH_STATE_REST;
		}
	}

	private void checkStartScroll(float x, float y) {
		float dx = Math.abs(x - mDownX);
		float dy = Math.abs(y - mDownY);
		// A drag starts only once horizontal travel passes the slop and exceeds vertical travel,
		// leaving mostly vertical swipes to the parent.
		if (mTouchState != TOUCH_STATE_SCROLLING && dx > mTouchSlop && dx > dy) {
			// Restarting the reference here keeps the slop distance out of the first drag step.
			mLastMotionX = x;
			setScrolling();
		}
	}

	private void setScrolling() {
		mTouchState = TOUCH_STATE_SCROLLING;
		if (mViewGroup != null) {
			// Keeps the outer scroller from taking the gesture during the drag; touchEnd releases
			// it.
			mViewGroup.requestDisallowInterceptTouchEvent(true);
		}
	}

	private void touchEnd() {
		mTouchState = TOUCH_STATE_REST;
		if (mViewGroup != null) {
			mViewGroup.requestDisallowInterceptTouchEvent(false);
		}
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		if (mAutoFlow) {
			sendAutoFlow();
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		// Rounds to the nearest slot: with width 100, scrollX 249 picks slot 2 and 250 picks slot
		// 3.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		if (getChildCount() == 0) {
			return;
		}
		mNextScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int width = getWidth();
		removeCallbacks(mScrollStep);
		// With no width there is nothing to animate, so the switch is committed at once.
		if (width == 0) {
			onScrollFinished();
			return;
		}
		int delta = mNextScreen * width - getScrollX();
		// Duration is twice the distance in milliseconds, capped at 600: 100 px takes 200 ms, 300
		// px or more takes 600.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(600, Math.abs(delta) * 2));
		ViewCompat.postOnAnimation(this, mScrollStep);
	}

	private void onScrollFinished() {
		if (mNextScreen == INVALID_SCREEN) {
			return;
		}
		int next = mNextScreen;
		mNextScreen = INVALID_SCREEN;
		// Snapping back to the same slot changes nothing and notifies no one.
		if (next == mCurrentBufferIndex) {
			return;
		}
		// Moving the adapter index by the slot change keeps both indices naming the same view
		// before fillBuffer recenters; slot 2 to 3 at position 5 gives position 6.
		mCurrentAdapterIndex += next - mCurrentBufferIndex;
		mCurrentBufferIndex = next;
		fillBuffer();
		notifySwitched();
	}
}
