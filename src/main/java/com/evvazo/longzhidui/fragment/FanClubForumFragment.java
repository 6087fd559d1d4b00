/*
 * Lists fan-club tribes as a grid of top tribes over an expandable list of grouped teams, filled
 * from a POST to the tribe endpoint. onCreateView inflates once and caches the view. Both
 * onCreateView and setKeyWord call requestData, which arms a ten-second timeout and refills the
 * shared lists the adapters hold. Timer and failure paths post to mHandler, which shows a toast.
 * The grid uses the nested TopListAdapter, which reads the same mTopList and loads each tribe's
 * small image through the shared ImageLoader instance.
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
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.activity.WebActivity;
import com.evvazo.longzhidui.adapter.TribeExpandableListAdapter;
import com.evvazo.longzhidui.bean.Tribe;
import com.evvazo.longzhidui.utils.AsycHttpCallBack;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.ToastUtils;
import com.evvazo.longzhidui.utils.Utils;
import com.evvazo.longzhidui.view.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FanClubForumFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ExpandableListView mExpandableListView;
	private List<Tribe.TeamList> mTeamList;
	private TribeExpandableListAdapter mExpandableListAdapter;
	private List<Tribe.Team> mTopList;
	/**
	 * Refers to the nested adapter declared at the end of this class.
	 */
	private TopListAdapter mTopListAdapter;
	private View view;
	private Timer timer;
	private TimerTask task;
	private MyGridView myGridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused view must leave its old parent before being returned, since a view with a
		// parent cannot be added to another container.
		if(view!=null){
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent!=null){
				parent.removeView(view);
			}
		}else{
			view=inflater.inflate(R.layout.fragment_sub_forum,null);
			mTeamList=new ArrayList<Tribe.TeamList>();
			mTopList=new ArrayList<Tribe.Team>();
			myGridView = (MyGridView) view.findViewById(R.id.top_gridview);
			mTopListAdapter=new TopListAdapter(mTopList);
			myGridView.setAdapter(mTopListAdapter);
			myGridView.setOnItemClickListener(this);
			mExpandableListView = (ExpandableListView) view.findViewById(R.id.expandable_listview);
			mExpandableListAdapter=new TribeExpandableListAdapter(getActivity(),mTeamList);
			mExpandableListView.setAdapter(mExpandableListAdapter);

		}

		// Each view creation reloads with no keyword, so every group ends up collapsed.
		requestData("");
		return view;
	}

	public void  setKeyWord(String keyWord){
		requestData(keyWord);
	}

	private static final int TIME_OUT = 1;
	/**
	 * Each call cancels the old Timer and makes a new one, because a cancelled Timer cannot be
	 * reused; the single task fires 10000 ms later unless cancelled.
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

	/**
	 * Bound to the constructing thread's Looper; the Timer thread and onFail both send TIME_OUT
	 * here so the toast is shown from this thread.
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

	/**
	 *
	 * 请求完数据后是否把所有组展开
	 * @param keyword  是否为搜索项目
     */
	private  void requestData(final String keyword){
		if(!Utils.isNetworkAvailable(getActivity())){
			ToastUtils.showToast(getActivity(),getString(R.string.network_not_available));
		}else{
			// Unlike the forum request, no type parameter is sent; the keyword is added only when
			// it is non-empty.
			RequestParams params = new RequestParams();
			if (!TextUtils.isEmpty(keyword)) {
				params.put("keyword", keyword);
			}

			// Armed just before the POST; both the success and failure callbacks cancel it first.
			initTimer();

			AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.TRIBE_REQUEST_URL, params, new AsycHttpCallBack() {
				@Override
				public void onSuccess(String result){
					timer.cancel();
					Gson gson=new Gson();
					Tribe tribe=gson.fromJson(result,Tribe.class);
					if (tribe != null) {
						mTeamList.clear();
						mTeamList.addAll(tribe.list);
						// A reply without topList leaves the previous top tribes in place, while
						// the team list is always replaced.
						if(tribe.topList!=null){
							mTopList.clear();
							mTopList.addAll(tribe.topList);
						}

						mTopListAdapter.notifyDataSetChanged();
						mExpandableListAdapter.notifyDataSetChanged();
						// For example, a search returning three groups with 2, 0 and 5 teams
						// expands groups 0 and 2 and leaves group 1 as it was; a reload without a
						// keyword collapses all three.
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
					// Stopping the timer first means the user sees the failure toast rather than
					// both it and the timeout toast.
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
		Intent intent = new Intent(getActivity(), WebActivity.class);
		// Position indexes mTopList, which this fragment's grid adapter displays.
		intent.putExtra("url", Utils.getSiteUrl(getActivity(), "/tribe/detail/" + mTopList.get(position).id));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getActivity().getApplicationContext().startActivity(intent);
	}

	/**
	 * An inner class, so getView can use the fragment's getActivity for inflation. It holds the
	 * fragment's mTopList by reference, so notifyDataSetChanged is enough after a refill.
	 */
	class TopListAdapter extends BaseAdapter {

		private List<Tribe.Team> itemLists;

		public TopListAdapter(List<Tribe.Team> itemLists){
			this.itemLists=itemLists;
		}
		@Override
		public int getCount() {
			// A null list counts as empty.
			return itemLists == null ? 0 : itemLists.size();
		}

		@Override
		public Object getItem(int position) {
			return itemLists == null ? null : itemLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position itself is returned.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ItemHolder holder;
			// Recycled rows keep their ItemHolder as the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.child_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.item_image);
				holder.title = (TextView) convertView.findViewById(R.id.item_text);
				convertView.setTag(holder);
			}else {
				holder = (ItemHolder) convertView.getTag();
			}

			Tribe.Team item=itemLists.get(position);

			// Paths containing http are used as given; others get HEAD_URL in front, so
			// "/img/t.png" becomes HEAD_URL + "/img/t.png".
			ImageLoader.getInstance().displayImage(item.minImg.contains("http")?item.minImg:AsyncHttpRequestUtils.HEAD_URL+item.minImg, holder.img);
			holder.title.setText(""+item.tribeName);

			return convertView;
		}


		/**
		 * Caches a row's image and title views between getView calls.
		 */
		class ItemHolder {
			ImageView img;
			TextView title;

		}

	}
}
