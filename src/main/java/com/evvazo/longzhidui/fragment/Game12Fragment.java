/*
 * Shows a pageable news list under an auto-scrolling banner, loading data the first time the page
 * becomes visible and again on each pull. Every load goes through requestData, which starts a
 * ten-second timer and posts a request. The success, failure and timeout paths all end by sending
 * a message to mHandler, which updates the list and the pull view on the handler's thread. The
 * flags isFristRefresh, isHeaderRefresh and isFooterRefresh record which kind of load is running,
 * decide whether the list is replaced or appended to, and are reset by loadFailed when no page
 * arrives. The inflated view is kept in a field and reused across onCreateView calls.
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

public class Game12Fragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static final int REFRESH_ADAPTER = 1;
	private static final int FOOTER_REFRESH_COMPLETE = 2;
	private static final int HEADER_REFRESH_COMPLETE = 3;
	private static final int TIME_OUT = 4;
	private ListView listview;
	private PullToRefreshView mPullToRefreshView;
	private boolean isFooterRefresh;
	private boolean isHeaderRefresh;
	private List<News.New> mData;
	private List<News.New> mBannerData;
	private NewsListAdapter newsListAdapter;
	private String type;
	/**
	 * Set by the first successful answer, after which setUserVisibleHint starts no more first
	 * loads.
	 */
	private boolean hasData = false;
	private boolean isFristRefresh;
	/**
	 * True from the start of a first load until an answer or a network check fails, so repeated
	 * visibility calls cannot start a second first load.
	 */
	private boolean isGetting = false;
	private Timer timer;
	private TimerTask task;
	private ProgressDialog mDialog;
	private ViewFlow mViewFlow;
	private CircleFlowIndicator mFlowIndicator;
	private FrameLayout mBannerLayout;
	/**
	 * This fragment's page counter. A header refresh resets it to 1, and a footer refresh
	 * increments it before requesting.
	 */
	private int count = 1;
	private MyScrollView scrollView;
	private View mLayout;
	private View view;

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// An existing view is detached from its old parent so it can be returned again, since a
		// view can have only one parent. The lists, adapter and listeners built in the else branch
		// are then kept as they were.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();

			if (parent != null) {
				parent.removeView(view);

			}

		} else {
			view = inflater.inflate(R.layout.fragment_top_news, container,
					false);
		
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		scrollView = (MyScrollView) view.findViewById(R.id.scrollview);

		mViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
		// 将需要手动滑动的layout传过去，让切换banner的时候不冲突
		mViewFlow.setViewGroup(scrollView);
		mFlowIndicator = (CircleFlowIndicator) view
				.findViewById(R.id.viewflowindic);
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				News.New item = mData.get(position);
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("url", Utils.getSiteUrl(getActivity(),
						"/news/detail?id=" + item.id));
				getActivity().startActivity(intent);

			}
		});

		// The handler repeats this after every data change, so the list's measured height follows
		// its rows.
		SetListViewHeight.setListViewHeightBasedOnChildren(listview);
		}
		return view;
	}

	private void initTimer() {
		// A fresh Timer and task are made for each request, because a cancelled Timer cannot
		// schedule again.
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = TIME_OUT;
				message.obj = "网络差，请稍等重试";
				// The task runs on the timer's own thread, so it only posts a message and leaves
				// all view work to the handler.
				mHandler.sendMessage(message);
			}
		};
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_ADAPTER:
				newsListAdapter.notifyDataSetChanged();
				SetListViewHeight.setListViewHeightBasedOnChildren(listview);
				mDialog.dismiss();
				// Clearing this ends the first load; until then, a late onSuccess still counts as
				// part of that load.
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
				mPullToRefreshView.onHeaderRefreshComplete(getActivity()
						.getString(R.string.last_update)
						+ new SimpleDateFormat("HH:mm").format(new Date()));
				break;
			// Sent by the timer and by onFail, each with its text in msg.obj.
			case TIME_OUT:
				// This also runs on the onFail path, where the timer is already cancelled; a
				// second cancel has no effect.
				timer.cancel();
				if (mDialog.isShowing())
					mDialog.dismiss();
				loadFailed();
				String tip = (String) msg.obj;
				ToastUtils.showToast(getActivity(), tip);
				break;
			}

		};
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A first load starts only while no data has arrived and none is pending. The dialog is
		// dismissed by REFRESH_ADAPTER, which is sent on success or from loadFailed, or directly
		// by the timeout branch.
		if (isVisibleToUser && !hasData && !isGetting) {
			isGetting = true;
			// 弹出对话框
			mDialog = new ProgressDialog(getActivity());
			mDialog.setMessage(getActivity().getString(R.string.getting_data));
			mDialog.show();
			isFristRefresh = true;
			requestData("1");
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isHeaderRefresh = true;
		// Restarting at page 1 means the next footer pull asks for page 2.
		count = 1;
		requestData("1");
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isFooterRefresh = true;
		// Example: count goes from 1 to 2 and page 2 is asked for. If that load fails, loadFailed
		// sets count back to 1, so the next pull asks for page 2 again.
		count++;
		requestData(String.valueOf(count));
	}

	private void requestData(String page) {
		if (!Utils.isNetworkAvailable(getActivity())) {
			ToastUtils.showToast(getActivity(),
					getString(R.string.network_not_available));
			isGetting = false;
			loadFailed();
		} else {
			initTimer();
			// Timeout of 10 * 1000 ms = 10 s. Any answer cancels it.
			timer.schedule(task, 10 * 1000);
			RequestParams params = new RequestParams();
			// Page numbers start at 1, as sent by the first load and by header pulls.
			params.put("type", "4");
			params.put("page", page);
			AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.NEWS_REQUEST_URL,
					params, new AsycHttpCallBack() {

						@Override
						public void onSuccess(String result) {
							isGetting = false;
							Gson gson = new Gson();
							News news = gson.fromJson(result, News.class);
							// An answer to a load already ended as failed (by the timeout) is
							// dropped.
							if (news != null && (isFristRefresh || isHeaderRefresh || isFooterRefresh)) {
								// The banner items are replaced and the banner adapter is rebuilt
								// on every answer, footer pulls included.
								mBannerData.clear();
								mBannerData.addAll(news.getBannerlist());
								initBanner();
								// A first load or a header pull replaces the list, while a footer
								// pull appends the new page after the rows already shown.
								if (isHeaderRefresh || isFristRefresh) {
									mData.clear();
								}
								timer.cancel();
								mData.addAll(news.getList());
								hasData = true;
								// More than one flag can be set at once, for instance a header
								// pull made while the first load is pending, and each set flag
								// gets its own completion message.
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
								// Reached for a null parse result, or when no load flag is still
								// set.
								isGetting = false;
								timer.cancel();
								loadFailed();
							}
						}

						@Override
						public void onFail(Throwable throwable, String s) {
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
			mHandler.sendEmptyMessage(REFRESH_ADAPTER);
		}
		if (isHeaderRefresh) {
			isHeaderRefresh = false;
			mPullToRefreshView.onHeaderRefreshError();
		}
		if (isFooterRefresh) {
			isFooterRefresh = false;
			count--;
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void setArguments(Bundle args) {

		super.setArguments(args);
		this.type = args.getString("typeId");
	}

	private void initBanner() {
		mViewFlow.setAdapter(
				new BannerPagerAdapter(getActivity(), mBannerData)
						.setInfiniteLoop(true));
		mViewFlow.setmSideBuffer(mBannerData.size());// 设置循环，参数为默认视图数量
		mFlowIndicator.setVisibility(View.VISIBLE);
		mViewFlow.setFlowIndicator(mFlowIndicator);
		mFlowIndicator.setCount(mBannerData.size());
		// Starts far from position 0 so the looping adapter can also be scrolled backwards; with 5
		// banners the start position is 500.
		mViewFlow.setSelection(mBannerData.size() * 100); // 设置初始位置
		// The banner advances on its own every 4000 ms, that is 4 seconds.
		mViewFlow.setTimeSpan(4000);
		mViewFlow.startAutoFlowTimer(); // 启动自动播放
	}
}
