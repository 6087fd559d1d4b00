/*
 * Shows a paged news list with pull-down refresh and pull-up load-more, and opens an item's detail
 * page in WebActivity when it is tapped. The first page is requested when the fragment first
 * becomes visible. A header pull reloads page 1, and a footer pull asks for the next page, tracked
 * in count. Three refresh flags record which kind of load is pending: the success callback uses
 * them to decide whether to clear or append and which message to send, and mHandler then finishes
 * the matching UI state. A ten-second timer and the failure callback both route to TIME_OUT, which
 * ends the load through loadFailed.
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

public class FlashNewsFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView;
	private List<News.New> mNewslist;
	private ListView mListView;
	private NewsListAdapter mNewsListAdapter;
	private ProgressDialog mDialog;
	private Timer timer;
	private TimerTask task;
	/**
	 * Set once any page has loaded; until then, each time the fragment becomes visible it starts a
	 * first load with a progress dialog.
	 */
	private boolean hasData = false;
	/**
	 * The page number this fragment last requested.
	 */
	private int count = 1;
	private static final int TIME_OUT = 4;
	/**
	 * Each flag is set by the gesture or visibility change that starts a load and cleared by
	 * mHandler or loadFailed when that load ends.
	 */
	private boolean isFooterRefresh;
	private boolean isHeaderRefresh;
	private boolean isFristRefresh;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Unlike the forum screens, no request is made here; loading waits for setUserVisibleHint.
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
		if (isVisibleToUser && !hasData) {
			isFristRefresh = true;
			mDialog = new ProgressDialog(getActivity());
			mDialog.setMessage(getActivity().getString(R.string.getting_data));
			mDialog.show();
			requestData("1");
		}
	}

	private static final int REFRESH_ADAPTER = 1;
	private static final int FOOTER_REFRESH_COMPLETE = 2;
	private static final int HEADER_REFRESH_COMPLETE = 3;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REFRESH_ADAPTER:
					// Ends a first load by dismissing the dialog and clearing isFristRefresh;
					// loadFailed also sends this message, so a failed first load closes the dialog
					// too.
					mNewsListAdapter.notifyDataSetChanged();
					mDialog.dismiss();
					isFristRefresh = false;
					break;
				case HEADER_REFRESH_COMPLETE:
					isHeaderRefresh = false;
					mNewsListAdapter.notifyDataSetChanged();
					// The header shows the completion time as hours and minutes, for example
					// 14:05.
					mPullToRefreshView.onHeaderRefreshComplete(getActivity().getString(R.string.last_update) + new SimpleDateFormat("HH:mm").format(new Date()));
					break;
				case FOOTER_REFRESH_COMPLETE:
					isFooterRefresh = false;
					mNewsListAdapter.notifyDataSetChanged();
					mPullToRefreshView.onFooterRefreshComplete();
					break;
				// Reached from the timer thread and from onFail, each carrying its own text.
				// loadFailed clears the pending flags, so a reply that arrives afterwards is
				// ignored.
				case TIME_OUT:
					timer.cancel();
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					loadFailed();
					String text = (String) msg.obj;
					ToastUtils.showToast(getActivity(), text);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isFooterRefresh = true;
		// For example, with page 2 shown, a pull-up makes count 3 and requests page 3; if that
		// load fails, loadFailed brings count back to 2.
		count++;
		requestData(String.valueOf(count));
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isHeaderRefresh = true;
		// Resets paging so that the next footer pull asks for page 2.
		count = 1;
		requestData("1");
	}

	/**
	 * Unlike the forum fragments, this only builds the timer and task; requestData schedules the
	 * task right after.
	 */
	private void initTimer() {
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

	private void requestData(final String page) {
		if (!Utils.isNetworkAvailable(getActivity())) {
			ToastUtils.showToast(getActivity(), getString(R.string.network_not_available));
			loadFailed();
		} else {
			initTimer();
			timer.schedule(task, 10000);
			RequestParams params = new RequestParams();
			params.put("type", "1");
			params.put("page", page);
			AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.NEWS_REQUEST_URL, params, new AsycHttpCallBack() {
				@Override
				public void onSuccess(String result) {
					Gson gson = new Gson();
					News news = gson.fromJson(result, News.class);
					// An answer to a load already ended as failed (by the timeout) is dropped.
					if (news != null && (isFristRefresh || isHeaderRefresh || isFooterRefresh)) {
						// Page 1 from a first load or header pull replaces the list; a footer page
						// is appended.
						if (isHeaderRefresh || isFristRefresh) {
							mNewslist.clear();
						}
						// Cancelled only once the reply is accepted; the other branch cancels it
						// as well.
						timer.cancel();
						mNewslist.addAll(news.getList());
						hasData = true;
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
						// A null parse result, or a reply with no load pending, ends through the
						// failure path, which resets any pull still showing.
						loadFailed();
					}
				}

				@Override
				public void onFail(Throwable throwable, String s) {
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
			// A failed header pull shows the view's error state instead of a last-update time.
			mPullToRefreshView.onHeaderRefreshError();
		}
		if (isFooterRefresh) {
			isFooterRefresh = false;
			count--;
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		News.New item = mNewslist.get(position);
		Intent intent = new Intent(getActivity(), WebActivity.class);
		// Started from the activity itself, so unlike the forum screens no new-task flag is
		// needed.
		intent.putExtra("url", Utils.getSiteUrl(getActivity(), "/news/detail?id=" + item.id));
		getActivity().startActivity(intent);
	}

}
