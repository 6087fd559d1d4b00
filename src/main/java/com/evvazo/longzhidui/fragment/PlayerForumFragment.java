/*
 * Shows a forum screen: a grid of pinned topics above an expandable list of team groups, both
 * filled from one POST to the forum endpoint with typeId 3 and an optional keyword. Before each
 * request, requestData starts a ten-second Timer; it posts a slow-network toast through mHandler
 * unless a callback cancels it first. A successful response refills both lists in place. With a
 * keyword, only groups that have entries are expanded; without one, all groups are collapsed.
 * Tapping a grid item opens WebActivity at the forum detail page for that topic's id.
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

public class PlayerForumFragment  extends Fragment implements AdapterView.OnItemClickListener{
    private MyGridView myGridView;
    private ExpandableListView mExpandableListView;
    /**
     * Cached across onCreateView calls, so the lists and adapters are created only on the first
     * call.
     */
    private View view ;
    private TopListAdapter mTopListAdapter;
    private ExpandableListAdapter mExpandableListAdapter;
    /**
     * Both lists are cleared and refilled in place rather than reassigned, which keeps the
     * references handed to the adapters in onCreateView.
     */
    private List<Forum.TeamList> mTeamList;
    private List<Forum.Team> mTopList;
    private static final int TIME_OUT = 1;
    private Timer timer;
    private TimerTask task;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_sub_forum, null);
            mTeamList = new ArrayList<>();
            mTopList = new ArrayList<>();
            myGridView = (MyGridView) view.findViewById(R.id.top_gridview);
            mTopListAdapter = new TopListAdapter(getActivity(),mTopList);
            myGridView.setAdapter(mTopListAdapter);
            myGridView.setOnItemClickListener(this);
            mExpandableListView = (ExpandableListView) view.findViewById(R.id.expandable_listview);
            mExpandableListAdapter = new ExpandableListAdapter(getActivity(),mTeamList);
            mExpandableListView.setAdapter(mExpandableListAdapter);
        }
        // Runs on every onCreateView, including when the cached view is reused, and always as an
        // unfiltered load.
        requestData("");
        return view;
    }

    /**
     * A search entry point; an empty keyword sends no keyword parameter, so it behaves as a full
     * load.
     */
    public void setKeyWord(String keyWord){
        requestData(keyWord);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    String text = (String) msg.obj;
                    ToastUtils.showToast(getActivity(), text);
                    break;
            }
        }
    };

    /**
     * Any earlier timer is cancelled so that only the latest request can raise the timeout toast.
     * TimerTask runs on a background thread, so the toast is routed through mHandler.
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
        // Fires once, 10000 ms (ten seconds) after the request starts.
        timer.schedule(task, 10000);
    }

    /**
     * 请求论坛数据，提交参数typeId，关键字不为空时一并提交
     */
    private void requestData(final String keyword) {
        // When offline, no timer is started and no request is made.
        if (!Utils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), getString(R.string.network_not_available));
        } else {
            initTimer();
            RequestParams params = new RequestParams();
            params.put("typeId", "3");
            if (!TextUtils.isEmpty(keyword)) {
                params.put("keyword", keyword);
            }

            AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.FORUM_REQUEST_URL, params, new AsycHttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    // Cancelled first so the slow-network toast cannot appear after data has
                    // arrived.
                    timer.cancel();
                    //解析资讯的json
                    Gson gson = new Gson();
                    Forum forum = gson.fromJson(result, Forum.class);
                    if(forum != null){
                        mTeamList.clear();
                        mTeamList.addAll(forum.list);
                        // topList is optional: when it is null, the previously shown pinned topics
                        // stay in place.
                        if(forum.topList!=null){
                            mTopList.clear();
                            mTopList.addAll(forum.topList);

                        }
                        mTopListAdapter.notifyDataSetChanged();
                        mExpandableListAdapter.notifyDataSetChanged();
                        if(!TextUtils.isEmpty(keyword)){
                                // Group positions index mTeamList, which the expandable adapter
                                // was built on. Only groups with at least one child are expanded,
                                // so search hits are visible at once.
                                for(int i = 0;i<mExpandableListAdapter.getGroupCount();i++){
                                    if(mTeamList.get(i).getList() != null && mTeamList.get(i).getList().size()>0){
                                        mExpandableListView.expandGroup(i);
                                    }
                                }
                        }else{
                            // With no keyword, every group is collapsed back to its header.
                            for(int i = 0;i<mExpandableListAdapter.getGroupCount();i++){
                                mExpandableListView.collapseGroup(i);
                            }
                        }
                    }else{
                        Log.i("xie","news==null");
                    }
                }

                @Override
                public void onFail(Throwable throwable, String s) {
                    // Cancelling the timer here leaves the failure toast as the only message
                    // shown.
                    timer.cancel();
                    Message message = new Message();
                    message.what = TIME_OUT;
                    message.obj = "获取数据失败，请稍后重试";
                    mHandler.sendMessage(message);
                }
            });
        }

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(),WebActivity.class);
        // The path is "/forum/detail/" plus the topic id; for example, id 42 gives
        // "/forum/detail/42", which Utils.getSiteUrl turns into the full URL.
        intent.putExtra("url", Utils.getSiteUrl(getActivity(),"/forum/detail/"+mTopList.get(position).id));
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().getApplicationContext().startActivity(intent);
    }
}
