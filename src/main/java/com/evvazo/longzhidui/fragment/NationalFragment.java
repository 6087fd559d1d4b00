/*
 * Shows a paged news list under an auto-scrolling banner, loaded from the news URL with type "3"
 * and a page number. The first load runs when the page becomes visible while it has no data; a
 * header pull reloads page 1, and a footer pull fetches the next page. Three flags record which
 * kind of load is running. The network callback fills mData and mBannerData, then posts a message
 * whose handler refreshes the adapter and ends the dialog or pull. A 10-second timer posts
 * TIME_OUT, which ends the load through loadFailed and a toast, and a failed request takes the
 * same path.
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

/**
 * 国内新闻界面
 * 
 */
public class NationalFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Message codes for mHandler; the callbacks and the timer thread post them so that view
	 * updates run in the handler.
	 */
	private static final int REFRESH_ADAPTER = 1;
	private static final int FOOTER_REFRESH_COMPLETE = 2;
	private static final int HEADER_REFRESH_COMPLETE = 3;
	private static final int TIME_OUT = 4;

	private ViewFlow mViewFlow;
	private CircleFlowIndicator mFlowIndicator;
	private FrameLayout mBannerLayout;

	private PullToRefreshView mPullToRefreshView;
	private View mLayout;

	private List<News.New> mData;
	private List<News.New> mBannerData;
	private String type;
	private ListView listview;

	/**
	 * Last requested page. It is reset to 1 on header refresh and advanced before each footer
	 * refresh.
	 */
	private int count = 1;

	/**
	 * Each flag is set when its kind of load starts and cleared by the matching handler case or by
	 * loadFailed; the success callback uses them to decide whether to replace or append the data.
	 */
	private boolean isFooterRefresh;
	private boolean isHeaderRefresh;
	private boolean isFristRefresh;
	
	private MyScrollView scrollView;

	private ProgressDialog mDialog;

	private NewsListAdapter newsListAdapter;

	private View view;
	
	private Timer timer;
	private TimerTask task;
	
	/**
	 * Set after the first successful page. Together with isGetting it stops setUserVisibleHint
	 * from starting another first load.
	 */
	private boolean hasData = false;
	
	private boolean isGetting = false;

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FOOTER_REFRESH_COMPLETE:
				isFooterRefresh = false;
				newsListAdapter.notifyDataSetChanged();
				SetListViewHeight.setListViewHeightBasedOnChildren(listview);
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case REFRESH_ADAPTER:
				newsListAdapter.notifyDataSetChanged();
				SetListViewHeight.setListViewHeightBasedOnChildren(listview);
				mDialog.dismiss();
				isFristRefresh = false;
				break;
			case HEADER_REFRESH_COMPLETE:
				isHeaderRefresh = false;
				newsListAdapter.notifyDataSetChanged();
				SetListViewHeight.setListViewHeightBasedOnChildren(listview);
				// The header shows the last_update string plus the current time, for example the
				// string followed by "14:05".
				mPullToRefreshView
						.onHeaderRefreshComplete(getActivity().getString(
								R.string.last_update)
								+ new SimpleDateFormat("HH:mm")
										.format(new Date()));
				break;
			case TIME_OUT:
				// Handles both the timeout and a failed request: the timer is stopped, the dialog
				// is dismissed if it is showing, the pull state is reset, and the text is shown.
				timer.cancel();
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
				loadFailed();
				String text = (String) msg.obj;
				ToastUtils.showToast(getActivity(), text);
				break;
			}
		};
	};

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On reuse, the cached view is detached from its old parent before being returned; the
		// listeners and adapters set below are kept.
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
			
			scrollView = (MyScrollView)view.findViewById(R.id.scrollview);

			mViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
			mViewFlow.setViewGroup(scrollView);

			mFlowIndicator = (CircleFlowIndicator) view
					.findViewById(R.id.viewflowindic);
			// Hidden until initBanner has banner data to count.
			mFlowIndicator.setVisibility(View.INVISIBLE);

			mBannerLayout = (FrameLayout) view
					.findViewById(R.id.banner_layout);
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
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					News.New item = mData.get(position);
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("url",Utils.getSiteUrl(getActivity(), "/news/detail?id="+item.id));
					getActivity().startActivity(intent);
				}
			});
			
			// Called with the list still empty, and again after every data change in mHandler.
			SetListViewHeight.setListViewHeightBasedOnChildren(listview);
		}

		return view;
	}
	
	private void initTimer() {
		// Creates a fresh timer and task but does not schedule them; requestData schedules the
		// task right after this call.
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = TIME_OUT;
				message.obj = "网络差，请稍等重试";
				mHandler.sendMessage(message);
			}
		};
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A first load starts only when the page is visible, has no data yet and has no load
		// running; swiping back after a successful load does nothing.
		if (isVisibleToUser && !hasData && !isGetting) {
			isGetting = true;
			mDialog = new ProgressDialog(getActivity());
			mDialog.setMessage(getActivity().getString(R.string.getting_data));
			mDialog.show();
			isFristRefresh = true;
			requestData("1");
		}
	}

	public void onHeaderRefresh(PullToRefreshView view) {
		isHeaderRefresh = true;
		// Resetting the page to 1 means the next footer pull asks for page 2.
		count = 1;
		requestData("1");
	}

	public void onFooterRefresh(PullToRefreshView view) {
		isFooterRefresh = true;
		// The page is advanced before the request: with count 1 this asks for "2", and if that
		// load fails, loadFailed moves count back to 1.
		count++;
		requestData(String.valueOf(count));
	}

	private void requestData(String page) {
		if (!Utils.isNetworkAvailable(getActivity())) {
			ToastUtils.showToast(getActivity(),
					getString(R.string.network_not_available));
			// Cleared so that a later visibility change can try the first load again.
			isGetting = false;
			loadFailed();
		} else {
			initTimer();
			timer.schedule(task, 10000);
			RequestParams params = new RequestParams();
			params.put("type", "3");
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
								
								// The banner is rebuilt from every answer, footer pages included.
								mBannerData.clear();
								mBannerData.addAll(news.getBannerlist());
								initBanner();
								
								// Header and first loads replace the list, while a footer load
								// appends the new page to it.
								if (isHeaderRefresh || isFristRefresh) {
									mData.clear();
								}
								timer.cancel();
								mData.addAll(news.getList());
								hasData = true;
								// Each flag that is set posts its own completion message.
								if (isFristRefresh) {
									mHandler.sendEmptyMessage(REFRESH_ADAPTER);
								}
								if (isHeaderRefresh) {
									mHandler.sendEmptyMessage(HEADER_REFRESH_COMPLETE);
								}
								if (isFooterRefresh) {
									mHandler.sendEmptyMessage(FOOTER_REFRESH_COMPLETE);
								}
							}else{
								// Reached when the answer parses to null or no load is marked as
								// running; the load is then ended as failed without a toast.
								isGetting = false;
								timer.cancel();
								loadFailed();
							}
						}

						@Override
						public void onFail(Throwable t, String s) {
							isGetting = false;
							timer.cancel();
							Message msg = new Message();
							msg.what = TIME_OUT;
							msg.obj="获取数据失败，请稍后重试";
							mHandler.sendMessage(msg);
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
			// Undoes the advance made in onFooterRefresh: after a failed request for page 3, count
			// returns to 2, so the next pull asks for page 3 again.
			count--;
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Stores typeId from the arguments; args must not be null here.
		type = args.getString("typeId");
	}
	
	private void initBanner(){
		// The adapter is set to loop, and the side buffer and indicator count both use the number
		// of banner images.
		mViewFlow.setAdapter(
				new BannerPagerAdapter(getActivity(), mBannerData)
						.setInfiniteLoop(true));
		mViewFlow.setmSideBuffer(mBannerData.size()); // 实际图片张数
		mFlowIndicator.setVisibility(View.VISIBLE);
		mViewFlow.setFlowIndicator(mFlowIndicator);
		mFlowIndicator.setCount(mBannerData.size());
		// Starts at a multiple of the banner count, for example position 500 for 5 banners.
		mViewFlow.setSelection(mBannerData.size() * 100); // 设置初始位置
		// The banner advances automatically every 4000 ms once the timer is started.
		mViewFlow.setTimeSpan(4000);
		mViewFlow.startAutoFlowTimer(); // 启动自动播放
	}

}
