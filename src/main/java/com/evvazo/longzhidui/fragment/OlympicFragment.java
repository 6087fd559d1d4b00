/*
 * Shows a news page with a banner carousel above a list, fetched from the news endpoint with type
 * "5". The first load runs when the fragment becomes visible, a pull-down reloads page 1 and a
 * pull-up appends the next page. Each request starts a 10-second Timer, and the HTTP callback, the
 * timer and the failure path report through mHandler, which refreshes the adapter, resizes the
 * list and ends the pull view's state. Every successful answer also replaces the banner items and
 * rebuilds the carousel through initBanner. Three flags record which load is pending, count holds
 * the page number and is rolled back on a failed pull-up, and isGetting keeps a first load from
 * starting twice.
 */
package com.evvazo.longzhidui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.activity.WebActivity;
import com.evvazo.longzhidui.adapter.BannerPagerAdapter;
import com.evvazo.longzhidui.adapter.NewsListAdapter;
import com.evvazo.longzhidui.bean.News;
import com.evvazo.longzhidui.utils.AsycHttpCallBack;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.SetListViewHeight;
import com.evvazo.longzhidui.utils.ToastUtils;
import com.evvazo.longzhidui.utils.Utils;
import com.evvazo.longzhidui.view.CircleFlowIndicator;
import com.evvazo.longzhidui.view.MyScrollView;
import com.evvazo.longzhidui.view.PullToRefreshView;
import com.evvazo.longzhidui.view.ViewFlow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OlympicFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private View view;
	private View mLayout;
	private ViewFlow mViewFlow;
	private List<News.New> mData;
	/**
	 * These are the carousel items, replaced in full on every successful answer, footer pulls
	 * included.
	 */
	private List<News.New> mBannerData;
	private CircleFlowIndicator mFlowIndicator;
	private ListView listview;
	private NewsListAdapter newsListAdapter;
	private FrameLayout mBannerLayout;
	private MyScrollView scrollView;
	/**
	 * The page this fragment last requested.
	 */
	private int count = 1;
	private static final int REFRESH_ADAPTER = 1;
	private static final int FOOTER_REFRESH_COMPLETE = 2;
	private static final int HEADER_REFRESH_COMPLETE = 3;
	private static final int TIME_OUT = 4;
	private PullToRefreshView mPullToRefreshView;
	private boolean isHeaderRefresh;
	private boolean isFooterRefresh;
	private boolean isFristRefresh;
	private boolean hasData = false;
	/**
	 * This is true from the start of a first load until an answer, a failure or a missing network,
	 * and together with hasData it stops repeated visibility hints from opening a second dialog
	 * and request.
	 */
	private boolean isGetting = false;
	private Timer timer;
	private TimerTask task;
	private ProgressDialog mDialog;
	private String type;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String text;
			switch (msg.what) {
			case REFRESH_ADAPTER:
				newsListAdapter.notifyDataSetChanged();
				// SetListViewHeight runs again after each notify so that the list's height follows
				// the new row count.
				SetListViewHeight.setListViewHeightBasedOnChildren(listview);
				mDialog.dismiss();
				isFristRefresh = false;
				break;
			case FOOTER_REFRESH_COMPLETE:
				isFooterRefresh = false;
				newsListAdapter.notifyDataSetChanged();
				SetListViewHeight.setListViewHeightBasedOnChildren(listview);
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case HEADER_REFRESH_COMPLETE:
				isHeaderRefresh = false;
				newsListAdapter.notifyDataSetChanged();
				SetListViewHeight.setListViewHeightBasedOnChildren(listview);
				mPullToRefreshView.onHeaderRefreshComplete(getActivity().getString(R.string.last_update) + new SimpleDateFormat("HH:mm").format(new Date()));
				break;
			// Shared by the timer and by onFail, each with its text. It ends whichever of first
			// load, pull-down or pull-up is pending.
			case TIME_OUT:
				// The timer is cancelled here as well, because onFail posts this case too.
				timer.cancel();
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				loadFailed();
				text = (String) msg.obj;
				ToastUtils.showToast(getActivity(), text);
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			// Passing the container with attachToRoot false applies its layout params without
			// attaching the view, since the fragment manager does the attaching.
			view = inflater.inflate(R.layout.fragment_top_news, container, false);
			mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnFooterRefreshListener(this);
			scrollView = (MyScrollView) view.findViewById(R.id.scrollview);
			mViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
			mViewFlow.setViewGroup(scrollView);
			mFlowIndicator = (CircleFlowIndicator) view.findViewById(R.id.viewflowindic);
			// The indicator stays hidden until initBanner has banner data.
			mFlowIndicator.setVisibility(View.INVISIBLE);
			mBannerLayout = (FrameLayout) view.findViewById(R.id.banner_layout);
			mBannerLayout.setFocusable(true);
			mBannerLayout.setFocusableInTouchMode(true);
			mBannerLayout.requestFocus();
			mData = new ArrayList<News.New>();
			mBannerData = new ArrayList<News.New>();
			listview = (ListView) view.findViewById(R.id.listview);
			newsListAdapter = new NewsListAdapter(getActivity(), mData);
			listview.setAdapter(newsListAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					News.New item = mData.get(position);
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("url", Utils.getSiteUrl(getActivity(),"/news/detail?id="+item.id));
					getActivity().startActivity(intent);
				}
			});
			// At creation the list is still empty, so this sizes it for no rows.
			SetListViewHeight.setListViewHeightBasedOnChildren(listview);
		}
		return view;
	}

	/**
	 * A fresh Timer is made for each request because a cancelled java.util.Timer cannot be
	 * scheduled again.
	 */
	private void initTimer() {
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = TIME_OUT;
				// The TIME_OUT handler shows this text as a toast.
				message.obj = "网络差，请稍等重试";
				mHandler.sendMessage(message);
			}
		};
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A first load starts only while no page has arrived and none is in flight.
		if (isVisibleToUser && !hasData && !isGetting) {
			isGetting = true;
			mDialog = new ProgressDialog(getActivity());
			mDialog.setMessage(getActivity().getString(R.string.getting_data));
			mDialog.show();
			isFristRefresh = true;
			requestData("1");
		}

	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isHeaderRefresh = true;
		count = 1;
		requestData("1");
	}

	// 上拉加载
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isFooterRefresh = true;
		// The count is raised before the request, so with count at 1 the request is for page "2".
		count++;
		requestData(String.valueOf(count));
	}

	private void requestData(final String page) {
		if (!Utils.isNetworkAvailable(getActivity())) {
			ToastUtils.showToast(getActivity(), getString(R.string.network_not_available));
			// Clearing isGetting lets the next visibility hint try the first load again.
			isGetting = false;
			loadFailed();
		} else {
			initTimer();
			// The answer must come within 10 * 1000 = 10,000 ms, or the timer posts TIME_OUT.
			timer.schedule(task, 10 * 1000);
			RequestParams params = new RequestParams();
			params.put("type", "5"); //奥运.
			params.put("page", page);
			AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.NEWS_REQUEST_URL, params, new AsycHttpCallBack() {

				@Override
				public void onSuccess(String result) {
					// Any answer ends the in-flight first load, including one that is then
					// dropped.
					isGetting = false;
					Gson gson = new Gson();
					News news = gson.fromJson(result, News.class);
					// An answer to a load already ended as failed (by the timeout) is dropped.
					if (news != null && (isFristRefresh || isHeaderRefresh || isFooterRefresh)) {
						// The banner is rebuilt from each answer before the list is updated,
						// whichever kind of load is pending.
						mBannerData.clear();
						mBannerData.addAll(news.getBannerlist());
						initBanner();
						// A first load or header pull replaces the list, and a footer pull appends
						// to it.
						if (isHeaderRefresh || isFristRefresh) {
							mData.clear();
						}
						// Cancelling before the completion messages are posted keeps a late
						// TIME_OUT from failing a load that succeeded.
						timer.cancel();
						mData.addAll(news.getList());
						hasData = true;
						if (isFristRefresh) {
							mHandler.sendEmptyMessage(REFRESH_ADAPTER);
						}
						if (isHeaderRefresh) {
							mHandler.sendEmptyMessage(HEADER_REFRESH_COMPLETE);
						}
						if (isFooterRefresh) {
							mHandler.sendEmptyMessage(FOOTER_REFRESH_COMPLETE);
						}
					} else {

						isGetting = false;
						timer.cancel();
						loadFailed();
					}

				}

				@Override
				public void onFail(Throwable throwable, String s) {
					// Failure goes through the same TIME_OUT case as the timer, only with its own
					// text.
					isGetting = false;
					timer.cancel();
					Message message = new Message();
					message.what = TIME_OUT;
					message.obj = "获取数据失败，请稍后重试";
					mHandler.sendMessage(message);
				}
			});
		}
	}

	/** Ends a load that brought no page: the pull is reset, and a footer pull asks for the same page again. */
	private void loadFailed() {
		if (isFristRefresh) {
			// For a first load, REFRESH_ADAPTER dismisses the dialog and clears isFristRefresh.
			mHandler.sendEmptyMessage(REFRESH_ADAPTER);
		}
		if (isHeaderRefresh) {
			isHeaderRefresh = false;
			mPullToRefreshView.onHeaderRefreshError();
		}
		if (isFooterRefresh) {
			isFooterRefresh = false;
			// If a footer pull raised count from 2 to 3 and failed, count returns to 2, so the
			// next pull asks for page 3 again.
			count--;
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// The bundle is read directly, so setArguments must be given a non-null one here.
		type = args.getString("type");
	}

	private void initBanner() {
		// A new adapter is built on each call from the current mBannerData.
		mViewFlow.setAdapter(new BannerPagerAdapter(getActivity(), mBannerData).setInfiniteLoop(true));
		mViewFlow.setmSideBuffer(mBannerData.size());// 实际图片张数
		mFlowIndicator.setVisibility(View.VISIBLE);
		mViewFlow.setFlowIndicator(mFlowIndicator);
		mFlowIndicator.setCount(mBannerData.size());
		// The starting position is the banner count times 100, so 3 banners give 300, a multiple
		// of the count.
		mViewFlow.setSelection(mBannerData.size() * 100); // 设置初始位置
		mViewFlow.setTimeSpan(4000);
		mViewFlow.startAutoFlowTimer(); // 启动自动播放
	}
}
