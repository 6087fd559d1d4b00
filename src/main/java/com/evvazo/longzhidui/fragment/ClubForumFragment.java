/*
 * Shows club forum sections as a grid of top entries above an expandable list of grouped teams,
 * both filled from one POST to the forum endpoint. onCreateView builds the view and adapters once.
 * Each call to it or to setKeyWord runs requestData, which refills the two shared lists in place
 * and then notifies the adapters. A one-shot ten-second timer is started before each request and
 * cancelled when an answer or failure arrives; if it fires, it posts through mHandler to show a
 * toast. Tapping a top entry opens its detail page in WebActivity.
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
import android.widget.ExpandableListView;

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
import com.evvazo.longzhidui.view.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ClubForumFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Kept across onCreateView calls so the layout, lists and adapters are built only once per
	 * fragment instance.
	 */
	private View view;
	private ExpandableListView mExpandableListView;
	private List<Forum.TeamList> mTeamList;
	private ExpandableListAdapter mExpandableListAdapter;
	private List<Forum.Team> mTopList;
	private TopListAdapter mTopListAdapter;
	private Timer timer;
	private TimerTask task;
	private MyGridView myGridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A cached view may still be attached to its previous container and must be detached
		// before it is returned, because adding a view that already has a parent throws
		// IllegalStateException.
		if(view!=null){
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent!=null){
				parent.removeView(view);
			}
		}else{
			view=inflater.inflate(R.layout.fragment_sub_forum,null);
			// The adapters hold these list instances, so later responses refill them with clear
			// and addAll rather than replacing them.
			mTeamList=new ArrayList<Forum.TeamList>();
			mTopList=new ArrayList<Forum.Team>();
			myGridView = (MyGridView) view.findViewById(R.id.top_gridview);
			mTopListAdapter=new TopListAdapter(getActivity(),mTopList);
			myGridView.setAdapter(mTopListAdapter);
			myGridView.setOnItemClickListener(this);
			mExpandableListView = (ExpandableListView) view.findViewById(R.id.expandable_listview);
			mExpandableListAdapter=new ExpandableListAdapter(getActivity(),mTeamList);
			mExpandableListView.setAdapter(mExpandableListAdapter);
			}
		// Runs on every view creation with an empty keyword, so no keyword parameter is sent and
		// all groups are collapsed after loading.
		requestData("");
		return view;
	}

	public void  setKeyWord(String keyWord){
		requestData(keyWord);
	}

	private  void requestData(final String keyword){
		if(!Utils.isNetworkAvailable(getActivity())){
			ToastUtils.showToast(getActivity(),getString(R.string.network_not_available));
		}else{
			// Started before the POST; initTimer cancels any earlier timer, so only the latest
			// request can raise the timeout toast.
			initTimer();
			RequestParams params = new RequestParams();
			params.put("typeId", "1");
			if (!TextUtils.isEmpty(keyword)) {
				params.put("keyword", keyword);
			}
			AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.FORUM_REQUEST_URL, params, new AsycHttpCallBack() {
				@Override
				public void onSuccess(String result){
					timer.cancel();
					Gson gson=new Gson();
					Forum forum=gson.fromJson(result,Forum.class);
					// The team list is always replaced, but topList is replaced only when the
					// reply carries one, so a reply without it keeps the previous top entries.
					if (forum != null) {
						mTeamList.clear();
						mTeamList.addAll(forum.list);
						if(forum.topList!=null){
							mTopList.clear();
							mTopList.addAll(forum.topList);
						}
						mTopListAdapter.notifyDataSetChanged();
						mExpandableListAdapter.notifyDataSetChanged();
						// With a keyword, groups whose team list is non-empty are expanded and the
						// others keep their state; without one, every group is collapsed.
						// mTeamList is indexed by group index, so the adapter's group count must
						// not exceed its size.
						if (!TextUtils.isEmpty(keyword)) {
							for (int i = 0; i < mExpandableListAdapter.getGroupCount(); i++) {
								if (mTeamList.get(i).getList() != null && mTeamList.get(i).getList().size() > 0) {
									mExpandableListView.expandGroup(i);
								}
							}
						} else {
							for (int i = 0; i < mExpandableListAdapter.getGroupCount(); i++) {
								mExpandableListView.collapseGroup(i);
							}
						}
					} else {
						Log.i("xie", "news==null");
					}

				}
				@Override
				public void onFail(Throwable throwable,String  s){
					timer.cancel();
					Message message = new Message();
					message.what = TIME_OUT;
					message.obj = "获取数据失败，请稍后重试";
					mHandler.sendMessage(message);
				}
			});
		}
	}
	/**
	 * Created without a Looper, so messages run on the thread that constructed the fragment; the
	 * Timer thread and the failure callback both go through it to show toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case TIME_OUT:
					String text = (String) msg.obj;
					ToastUtils.showToast(getActivity(), text);
					break;
				default:
					break;
			}
		}
	};

	private static final int TIME_OUT = 1;
	/**
	 * A cancelled Timer cannot schedule again, so a fresh one is made each time; its single task
	 * fires 10000 ms after scheduling unless cancelled first.
	 */
	private void initTimer(){
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask(){
			@Override
			public void run() {
				Message message = new Message();
				message.what = TIME_OUT;
				message.obj="网络差，请稍等重试";
				mHandler.sendMessage(message);
			}
		};
		timer.schedule(task, 10000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		// Position indexes mTopList, the same list the grid adapter displays, so the two stay in
		// step.
		intent.putExtra("url", Utils.getSiteUrl(getActivity(), "/forum/detail/" + mTopList.get(position).id));
		// FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
		// context, not from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getActivity().getApplicationContext().startActivity(intent);
	}
}
