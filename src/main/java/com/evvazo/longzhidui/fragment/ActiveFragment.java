/*
 * Shows a pull-to-refresh list of activities that loads page by page from the server and opens an
 * activity's detail page in WebActivity when a row is tapped. Loading starts the first time the
 * fragment becomes visible; after that, a header pull reloads page 1 and a footer pull fetches the
 * next page. Each request runs under a 10-second Timer: a success cancels it, while a timeout or
 * failure posts TIME_OUT to mHandler. The flags isFristRefresh, isHeaderRefresh and
 * isFooterRefresh record which kind of load is in flight, and both onSuccess and loadFailed branch
 * on them, so each flag must be set before requestData is called.
 */
package com.evvazo.longzhidui.fragment;

import android.annotation.SuppressLint;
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
import com.evvazo.longzhidui.adapter.ActiveListAdapter;
import com.evvazo.longzhidui.bean.ActiveData;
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

@SuppressWarnings("deprecation")
public class ActiveFragment extends Fragment implements AdapterView.OnItemClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Message codes for mHandler. Timer and request callbacks post one of these codes instead of
	 * touching views themselves.
	 */
	private final static int		REFRESH_ADAPTER			= 1;
	private final static int		FOOTER_REFRESH_COMPLETE	= 2;
	private final static int		HEADER_REFRESH_COMPLETE	= 3;
	private final static int		TIME_OUT				= 4;

	/**
	 * Kept across onCreateView calls, so the layout, list and adapter are built only once for the
	 * fragment's life.
	 */
	private View			       view;
	private ListView		       listview;
	private PullToRefreshView	   mPullToRefreshView;
	private ActiveListAdapter		           mAdapter;

	/**
	 * Timeout timer for the current request. initTimer replaces it, and onSuccess or onFail
	 * cancels it.
	 */
	private Timer			       timer;
	private TimerTask		       task;

	/**
	 * Backing list shared with mAdapter, since the adapter holds this same list. Requests add to
	 * it, and onItemClick indexes it by position, so it must match what the ListView shows.
	 */
	private List<ActiveData.Active>	   mData;

	/**
	 * The page last requested by this fragment. A header refresh resets it to 1; a failed footer
	 * load takes it back.
	 */
	private int		       count					= 1;

	/**
	 * True only during the first load, while the progress dialog is up; handling REFRESH_ADAPTER
	 * clears it.
	 */
	private boolean			       isFristRefresh;
	/**
	 * Set by onHeaderRefresh. onSuccess clears mData only when this flag or isFristRefresh is set,
	 * so a footer load appends instead.
	 */
	private boolean			       isHeaderRefresh;
	private boolean			       isFooterRefresh;
	/**
	 * Created and shown in setUserVisibleHint, and dismissed by the Handler on REFRESH_ADAPTER or
	 * TIME_OUT.
	 */
	private ProgressDialog	       mDialog;
	/**
	 * Becomes true after the first response that parses, even if its list is empty, so later
	 * visibility changes don't load again.
	 */
	private boolean			       hasData					= false;
	/**
	 * Built without a Looper argument, so it runs messages on the thread that created the
	 * fragment. The Timer thread and the request callbacks reach the views only through this
	 * Handler.
	 */
	private Handler			       mHandler					= new Handler() {

		                                                        @Override
		                                                        public void handleMessage(Message msg) {
			                                                        super.handleMessage(msg);
			                                                        switch (msg.what) {

				                                                        // Also sent by loadFailed, so the dialog closes and
				                                                        // the flag clears even when the first load fails.
				                                                        case REFRESH_ADAPTER:
					                                                        mAdapter.notifyDataSetChanged();
					                                                        mDialog.dismiss();
					                                                        isFristRefresh = false;
					                                                        break;
				                                                        case HEADER_REFRESH_COMPLETE:
					                                                        isHeaderRefresh = false;
					                                                        mAdapter.notifyDataSetChanged();
					                                                        // The header shows the last_update text followed by
					                                                        // the current time as HH:mm, for example 14:05.
					                                                        mPullToRefreshView
					                                                                .onHeaderRefreshComplete(getActivity().getString(R.string.last_update)
					                                                                        + new SimpleDateFormat("HH:mm").format(new Date()));
					                                                        break;
				                                                        case FOOTER_REFRESH_COMPLETE:
					                                                        isFooterRefresh = false;
					                                                        mAdapter.notifyDataSetChanged();
					                                                        mPullToRefreshView.onFooterRefreshComplete();
					                                                        break;
				                                                        // Sent by the Timer after 10 s or by onFail; msg.obj
				                                                        // carries the toast text. loadFailed resets
				                                                        // whichever load was active.
				                                                        case TIME_OUT:
					                                                        // Guarded because REFRESH_ADAPTER may already have
					                                                        // closed the dialog.
					                                                        if (mDialog.isShowing()) {
						                                                        mDialog.dismiss();
					                                                        }
					                                                        loadFailed();
					                                                        String str =
					                                                                (String) msg.obj;
					               
					                                                        ToastUtils.showToast(getActivity(),
					                                                                str);
					                                                        break;
				                                                        default:
			                                                        }
		                                                        }
	                                                        };

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused fragment keeps its old view. That view must first leave its previous parent,
		// because a View can have only one parent and adding it again throws
		// IllegalStateException.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			// Inflated with a null root and no attaching; the fragment framework attaches the
			// returned view.
			view = inflater.inflate(R.layout.fragment_sub_main, null, false);
			mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnFooterRefreshListener(this);
			listview = (ListView) view.findViewById(R.id.listview);
			// Created once, before the adapter that keeps it. Later code only mutates this list
			// and never replaces it.
			mData = new ArrayList<ActiveData.Active>();
			mAdapter = new ActiveListAdapter(getActivity(), mData);
			listview.setAdapter(mAdapter);
			listview.setOnItemClickListener(this);
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs on every visibility change, so hiding the fragment cancels any pending timeout even
		// though no new request follows.
		initTimer();
		if (isVisibleToUser) {
			if (!hasData) { // 判断是否要获取数据
				mDialog = new ProgressDialog(getActivity()); // 显示获取数据对话框，在网络请求回来后关闭
				mDialog.setMessage(getActivity().getString(R.string.getting_data));
				mDialog.show();
				// Set before requestData, so onSuccess clears mData and posts REFRESH_ADAPTER for
				// this load.
				isFristRefresh = true;
				requestData("1");
			}
		}
	}

	/**
	 * A TimerTask can be scheduled only once, so each request needs a fresh Timer and task. The
	 * earlier timer is cancelled first.
	 */
	private void initTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread, so it only posts TIME_OUT and leaves the UI work to
				// the Handler.
				Message message = new Message();
				message.what = TIME_OUT;
				message.obj = "网络差，请稍等重试";
				mHandler.sendMessage(message);
			}
		};
	}

	/**
	 * Sends one POST with the page number as text, for example "2". Without a network it shows a
	 * toast and calls loadFailed at once, with no timer started.
	 */
	private void requestData(String page) {
		if (!Utils.isNetworkAvailable(getActivity())) { // 网络不可用
			ToastUtils.showToast(getActivity(), getString(R.string.network_not_available));
			loadFailed();
			return;
		}
		initTimer();
		// Fires once after 10000 ms, that is 10 s, unless onSuccess or onFail cancels the timer
		// first.
		timer.schedule(task, 10000);
		RequestParams params = new RequestParams();
		params.put("page", page);
		AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.ACTIVITY_REQUEST_URL, params, new AsycHttpCallBack() {

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				// Gson fills an ActiveData from the body. If it returns null, for example for an
				// empty body, the timer is left running and later reports TIME_OUT.
				ActiveData data = gson.fromJson(result, ActiveData.class);
				if (data != null) {
					List<ActiveData.Active> actives = data.getList();
					// A missing or empty list adds nothing; since the clear sits inside this
					// check, a header load keeps its old rows in that case.
					if (actives != null && actives.size() > 0) {
						Log.i("xie", "size = " + actives.size());
						// Replaces the rows for a first or header load. A footer load for page N
						// appends after the rows already shown.
						if (isFristRefresh || isHeaderRefresh) {
							mData.clear();
						}
						mData.addAll(actives);
					}
					// Set even when the page was empty, so the fragment won't load again on its
					// own when it becomes visible.
					hasData = true;
					timer.cancel();
					// Each flag that is set gets its completion message; the Handler clears the
					// flag, not this callback.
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
					Log.i("xie", "news==null");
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

	/** Ends a load that brought no page: the pull is reset, and a footer pull asks for the same page again. */
	private void loadFailed() {
		if (isFristRefresh) {
			mHandler.sendEmptyMessage(REFRESH_ADAPTER);
		}
		if (isHeaderRefresh) {
			isHeaderRefresh = false;
			// The header pull ends in its error state, and mData is left as it was.
			mPullToRefreshView.onHeaderRefreshError();
		}
		if (isFooterRefresh) {
			isFooterRefresh = false;
			// Undoes the increment from onFooterRefresh: if page 3 failed, count goes back to 2
			// and the next pull asks for page 3 again.
			count--;
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("url",
				Utils.getSiteUrl(getActivity(), "/activity/activity-detail/" + mData.get(position).id));
		// The start goes through the application context, which is not an Activity, and Android
		// requires FLAG_ACTIVITY_NEW_TASK in that case.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getActivity().getApplicationContext().startActivity(intent);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Set before the request, so onSuccess appends the page and loadFailed can take count
		// back.
		isFooterRefresh = true;
		// Advances the page: after pages 1 and 2, the next pull asks for page 3 (loadFailed takes it back).
		count++;
		requestData(String.valueOf(count));
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Restarts paging at page 1. If that page has rows, onSuccess clears mData first, so rows
		// from later pages disappear.
		isHeaderRefresh = true;
		count = 1;
		requestData(String.valueOf(count));
	}

}
