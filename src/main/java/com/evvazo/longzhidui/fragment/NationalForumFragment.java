/*
 * Shows forum teams as a grid of top teams and an expandable list of team groups, both filled from
 * one POST to the forum URL with typeId "2" and an optional keyword. onCreateView builds the view
 * once, reuses it afterwards, and starts an unfiltered request every time; setKeyWord reruns the
 * request with a filter. Each request starts a 10-second timer that posts a slow-network toast
 * through mHandler. A success or a failure cancels the timer, and a failure posts its own toast
 * the same way.
 */
package com.evvazo.longzhidui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.activity.WebActivity;
import com.evvazo.longzhidui.adapter.ExpandableListAdapter;
import com.evvazo.longzhidui.adapter.TopListAdapter;
import com.evvazo.longzhidui.bean.Forum;
import com.evvazo.longzhidui.utils.AsycHttpCallBack;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.ToastUtils;
import com.evvazo.longzhidui.utils.Utils;
import com.evvazo.longzhidui.view.MyExpandableListView;
import com.evvazo.longzhidui.view.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 全国论坛
 * 
 */
public class NationalForumFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Both the timeout toast and the failure toast use this message code, carrying their text in
	 * msg.obj.
	 */
	private static final int TIME_OUT = 1;

	private MyGridView myGridView;
	private MyExpandableListView mExpandableListView;

	private View view;
	private List<Forum.TeamList> mTeamList;
	private List<Forum.Team> mTopList;
	private ExpandableListAdapter mExpandableListAdapter;
	private TopListAdapter mTopListAdapter;

	private Timer timer;
	private TimerTask task;

	/**
	 * The timer task runs on its own thread, so its toast goes through this handler, which is
	 * bound to the looper of the thread that created the fragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME_OUT:
				String text = (String) msg.obj;
				ToastUtils.showToast(getActivity(), text);
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached view is detached from its old parent before it is returned again, because a
		// view that still has a parent cannot be added to a new one.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}

		} else {
			view = inflater.inflate(R.layout.fragment_sub_forum, null);
			// These lists are shared with the adapters, so the callbacks change them in place and
			// then notify.
			mTeamList = new ArrayList<Forum.TeamList>();
			mTopList = new ArrayList<Forum.Team>();
			myGridView = (MyGridView) view.findViewById(R.id.top_gridview);
			mTopListAdapter = new TopListAdapter(getActivity(), mTopList);
			myGridView.setAdapter(mTopListAdapter);
			myGridView.setOnItemClickListener(this);
			mExpandableListView = (MyExpandableListView) view.findViewById(R.id.expandable_listview);
			mExpandableListAdapter = new ExpandableListAdapter(getActivity(), mTeamList);
			mExpandableListView.setAdapter(mExpandableListAdapter);
		}
		// Runs on every view creation, including when the cached view is reused, and always
		// without a keyword.
		requestData("");
		return view;
	}

	public void setKeyWord(String keyWord) {
		requestData(keyWord);
	}

	/**
	 * Each request gets a new timer, and the earlier one is cancelled. After 10000 ms it posts the
	 * slow-network toast unless a callback has cancelled it first.
	 */
	private void initTimer() {
		if (timer != null) {
			timer.cancel();
		}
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
		timer.schedule(task, 10000);
	}

	private void requestData(final String keyword) {
		// With no network, a toast is shown and no timer or request is started.
		if (!Utils.isNetworkAvailable(getActivity())) {
			ToastUtils.showToast(getActivity(), getString(R.string.network_not_available));
		} else {
			initTimer();
			RequestParams params = new RequestParams();
			params.put("typeId", "2");
			if (!TextUtils.isEmpty(keyword)) {
				params.put("keyword", keyword);
			}
			AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.FORUM_REQUEST_URL, params, new AsycHttpCallBack() {

				@Override
				public void onSuccess(String result) {
					timer.cancel();
					Gson gson = new Gson();
					Forum forum = gson.fromJson(result, Forum.class);
					if (forum != null) {
						mTeamList.clear();
						// Every group is replaced from forum.list, while the top list is replaced
						// only when topList is present; otherwise the old top teams stay.
						mTeamList.addAll(forum.list);
						if (forum.topList != null) {
							mTopList.clear();
							mTopList.addAll(forum.topList);
						}
						mTopListAdapter.notifyDataSetChanged();
						mExpandableListAdapter.notifyDataSetChanged();
						if (!TextUtils.isEmpty(keyword)) {

							// For a search, each group with at least one team is expanded: a group
							// holding 3 teams opens, and an empty group is left as it was.
							for (int i = 0; i < mExpandableListAdapter.getGroupCount(); i++) {
								if (mTeamList.get(i).getList() != null && mTeamList.get(i).getList().size() > 0) {
									mExpandableListView.expandGroup(i);
								}
							}
						} else {
							// With no keyword, every group is collapsed, so a cleared search
							// closes what an earlier search opened.
							for (int i = 0; i < mExpandableListAdapter.getGroupCount(); i++) {
								mExpandableListView.collapseGroup(i);
							}
						}
					} else {
						Log.i("xie", "news==null");
					}
				}

				@Override
				public void onFail(Throwable t, String s) {
					timer.cancel();
					Message msg = new Message();
					msg.what = TIME_OUT;
					msg.obj = "获取数据失败，请稍后重试";
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		// The position indexes mTopList, the list the grid adapter shows; a team with id 17 opens
		// "/forum/detail/17".
		intent.putExtra("url", Utils.getSiteUrl(getActivity(), "/forum/detail/" + mTopList.get(position).id));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getActivity().startActivity(intent);
	}

}
