/*
 * Shows a paged news list fetched from the news endpoint with type "3". Page 1 loads the first
 * time the fragment becomes visible, a pull-down reloads it and a pull-up appends the next page.
 * Each request starts a 10-second Timer, and the HTTP callback, the timer and the failure path all
 * report through mHandler, which updates the adapter and ends the pull view's header or footer
 * state. The flags isFristRefresh, isHeaderRefresh and isFooterRefresh record which load is
 * pending: they are set before requestData, read by onSuccess and loadFailed to choose between
 * replacing and appending, and cleared by the handler or loadFailed.
 */
package com.evvazo.longzhidui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.activity.WebActivity;
import com.evvazo.longzhidui.adapter.NewsListAdapter;
import com.evvazo.longzhidui.bean.News;
import com.evvazo.longzhidui.utils.AsycHttpCallBack;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.ToastUtils;
import com.evvazo.longzhidui.utils.Utils;
import com.evvazo.longzhidui.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NationalTeamFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private ListView mListView;
	private View view;
	/**
	 * The page this fragment last requested.
	 */
	private int count = 1;
	/**
	 * These are the message codes for mHandler: the first three end a successful first load,
	 * footer pull or header pull, and TIME_OUT ends a failed load.
	 */
	private static final int REFRESH_ADAPTER = 1;
	private static final int FOOTER_REFRESH_COMPLETE = 2;
	private static final int HEADER_REFRESH_COMPLETE = 3;
	private static final int TIME_OUT = 4;
	private List<News.New> mNewslist;
	private NewsListAdapter mNewsListAdapter;
	private PullToRefreshView mPullToRefreshView;
	private boolean isHeaderRefresh;
	private boolean isFooterRefresh;
	private boolean isFristRefresh;
	/**
	 * This turns true once a page has been parsed, and from then on becoming visible again starts
	 * no new first load.
	 */
	private boolean hasData = false;
	private Timer timer;
	private TimerTask task;
	private ProgressDialog mDialog;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * the timer thread and the HTTP callbacks hand their results here instead of touching views
	 * themselves.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String text;
			switch (msg.what) {
			case REFRESH_ADAPTER:
				mNewsListAdapter.notifyDataSetChanged();
				mDialog.dismiss();
				// The flag stays set until this message runs, so onSuccess and loadFailed still
				// see a first load as pending until then.
				isFristRefresh = false;
				break;
			case FOOTER_REFRESH_COMPLETE:
				isFooterRefresh = false;
				mNewsListAdapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case HEADER_REFRESH_COMPLETE:
				isHeaderRefresh = false;
				mNewsListAdapter.notifyDataSetChanged();
				// The label is the last_update string followed by the current time, for example
				// "14:05".
				mPullToRefreshView.onHeaderRefreshComplete(getActivity().getString(R.string.last_update) + new SimpleDateFormat("HH:mm").format(new Date()));
				break;
			// Posted both by the 10 s timer and by onFail, each with its text in msg.obj. It
			// closes whichever load is still pending.
			case TIME_OUT:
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
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept across onCreateView calls, so on reuse it is detached from its
		// old parent and returned with its list and adapter intact.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_sub_main, null);
			mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnFooterRefreshListener(this);
			mListView = (ListView) view.findViewById(R.id.listview);
			mNewslist = new ArrayList<News.New>();
			mNewsListAdapter = new NewsListAdapter(getActivity(), mNewslist);
			mListView.setAdapter(mNewsListAdapter);
			mListView.setOnItemClickListener(this);
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This runs on every visibility change, and hasData limits the dialog and the page-1
		// request to loads that come before any success.
		if (isVisibleToUser && !hasData) {
			isFristRefresh = true;
			mDialog = new ProgressDialog(getActivity());
			mDialog.setMessage(getActivity().getString(R.string.getting_data));
			mDialog.show();
			requestData("1");
		}

	}

	/**
	 * A new Timer is built for each request because a cancelled java.util.Timer cannot schedule
	 * again.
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

	private void requestData(String page) {
		// Without a network no timer is started, and the pending load is ended at once.
		if (!Utils.isNetworkAvailable(getActivity())) {
			ToastUtils.showToast(getActivity(), getString(R.string.network_not_available));
			loadFailed();
		} else {
			initTimer();
			// The delay is 10 * 1000 = 10,000 ms.
			timer.schedule(task, 10 * 1000);
			RequestParams params = new RequestParams();
			params.put("type", "3");
			params.put("page", page);
			AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.NEWS_REQUEST_URL, params, new AsycHttpCallBack() {

				@Override
				public void onSuccess(String result) {
					Gson gson = new Gson();
					News news = gson.fromJson(result, News.class);
					// An answer to a load already ended as failed (by the timeout) is dropped.
					if (news != null && (isFristRefresh || isHeaderRefresh || isFooterRefresh)) {
						if (isHeaderRefresh || isFristRefresh) {
							// A first load or header pull replaces the list, while a footer pull
							// appends to it: page "2" adds its rows after those of page 1.
							mNewslist.clear();
						}
						mNewslist.addAll(news.getList());
						hasData = true;
						// The timer is cancelled before completion is posted so that a late
						// TIME_OUT does not follow a success.
						timer.cancel();
						if (isHeaderRefresh) {
							mHandler.sendEmptyMessage(HEADER_REFRESH_COMPLETE);
						}
						if (isFooterRefresh) {
							mHandler.sendEmptyMessage(FOOTER_REFRESH_COMPLETE);
						}
						if (isFristRefresh) {
							mHandler.sendEmptyMessage(REFRESH_ADAPTER);
						}
					} else {
						Log.i("xie", "news==null");
						timer.cancel();
						loadFailed();
					}

				}

				@Override
				public void onFail(Throwable throwable, String s) {
					// Failure reuses the TIME_OUT path with its own text, so loadFailed and the
					// toast run on the handler's thread.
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
		// For a first load, REFRESH_ADAPTER dismisses the dialog and clears isFristRefresh.
		if (isFristRefresh) {
			mHandler.sendEmptyMessage(REFRESH_ADAPTER);
		}
		if (isHeaderRefresh) {
			isHeaderRefresh = false;
			mPullToRefreshView.onHeaderRefreshError();
		}
		if (isFooterRefresh) {
			isFooterRefresh = false;
			// If a footer pull raised count from 2 to 3 and failed, count drops back to 2, so the
			// next pull asks for page 3 again.
			count--;
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isFooterRefresh = true;
		// The count is raised before the request, so with count at 1 the request is for page "2".
		count++;
		requestData(String.valueOf(count));
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isHeaderRefresh = true;
		// This resets the page so that the next footer pull asks for page 2.
		count = 1;
		requestData("1");

	}

	@Override
	public  void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mNewslist directly, and the detail URL is built from the item's id
		// through Utils.getSiteUrl.
		News.New item = mNewslist.get(position);		
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("url", Utils.getSiteUrl(getActivity(),"/news/detail?id="+item.id));
			getActivity().startActivity(intent);	
	}

}
