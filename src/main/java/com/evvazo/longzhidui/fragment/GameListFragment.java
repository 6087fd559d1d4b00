/*
 * Shows a paged list of games of one type, fetched by a POST carrying typeId, page and a page size
 * of 10, and opens a game's detail screen when a row is tapped. Each time the page becomes
 * visible, and on resume once data exists, setUserVisibleHint reloads from page 1, showing the
 * progress dialog only before the first success. getData sends the request, and its callback
 * replaces or extends mList according to the load flags. Completion goes through mHandler, and
 * loadFailed undoes a failed pull. A success that leaves no items at all hides the pull view and
 * shows the tip view instead.
 */
package com.evvazo.longzhidui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.evvazo.longzhidui.activity.GameInfoActivity;
import com.evvazo.longzhidui.adapter.GameListAdapter;
import com.evvazo.longzhidui.bean.GameList;
import com.evvazo.longzhidui.utils.AsycHttpCallBack;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.ToastUtils;
import com.evvazo.longzhidui.utils.Utils;
import com.evvazo.longzhidui.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameListFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Set in onAttach and used in onCreateView to inflate the layout.
	 */
	private Activity mactivity;
	private ListView mListView;
	private PullToRefreshView mPullToRefreshView;
	private View mTip;
	private static final int REFRESH_ADAPTER = 1;
	private static final int FOOTER_REFRESH_COMPLETE = 2;
	private static final int HEADER_REFRESH_COMPLETE = 3;
	private static final int EMPTY = 4;
	private static final int TIME_OUT = 5;
	private boolean isFooterRefresh;
	private boolean isHeaderRefresh;
	private boolean isFristRefresh;
	private String typeId;
	private boolean hasData;
	private ProgressDialog mDialog;
	/**
	 * The last page asked for. Visible loads and header pulls reset it to 1, footer pulls raise
	 * it, and a failed footer pull lowers it again.
	 */
	private int count = 1;
	/**
	 * The adapter is built on this same list, so the list is changed only in place.
	 */
	List<GameList.Game> mList = new ArrayList<GameList.Game>();
	private GameListAdapter mAdapter;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_ADAPTER:
				mAdapter.notifyDataSetChanged();
				mDialog.dismiss();
				isFristRefresh = false;
				break;
			case FOOTER_REFRESH_COMPLETE:
				isFooterRefresh = false;
				mAdapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case HEADER_REFRESH_COMPLETE:
				isHeaderRefresh = false;
				mAdapter.notifyDataSetChanged();
				mPullToRefreshView.onHeaderRefreshComplete(getActivity()
						.getString(R.string.last_update)
						+ new SimpleDateFormat("HH:mm").format(new Date()));
				break;
			case EMPTY:
				mPullToRefreshView.setVisibility(View.GONE);
				mTip.setVisibility(View.VISIBLE);
				mDialog.dismiss();
				break;
			}
		};
	};

	@Override
	public void onAttach(Context context) {

		super.onAttach(context);
		mactivity = (Activity) context;
		// A page the system recreates gets its arguments back without a setArguments call.
		typeId = getArguments().getString("typeId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with the activity saved in onAttach and with no parent view.
		View view = View.inflate(mactivity, R.layout.fragment_game_list, null);
		mListView = (ListView) view.findViewById(R.id.game_list);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mTip = view.findViewById(R.id.tip);
		mAdapter = new GameListAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), GameInfoActivity.class);
				intent.putExtra("id", mList.get(position).id);
				intent.putExtra("state", mList.get(position).ticketState);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// After the first success, returning to this page reloads page 1 without a dialog, because
		// setUserVisibleHint shows the dialog only while hasData is false.
		if (hasData) {
			setUserVisibleHint(true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// A new dialog is built on each visible call but shown only before the first success.
			// REFRESH_ADAPTER or the empty-list branch dismisses it.
			mDialog = new ProgressDialog(getActivity());
			mDialog.setMessage(getActivity().getString(R.string.getting_data));
			if (!hasData) {
				mDialog.show();
			}
			// Marking this as a first load makes the answer replace mList rather than append to
			// it.
			isFristRefresh = true;
			count = 1;
			getData("1");
		}
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		this.typeId = args.getString("typeId");
	}

	private void getData(String page) {
		if (!Utils.isNetworkAvailable(getActivity())) {
			ToastUtils.showToast(getActivity(),
					getString(R.string.network_not_available));
			loadFailed();
		} else {
			RequestParams params = new RequestParams();
			// typeId comes from setArguments or is read again in onAttach.
			params.put("typeId", typeId);
			params.put("page", page);
			params.put("pagesize", "10");
			// Logs the request as a URL with its query string.
			Log.i("GameList", AsyncHttpRequestUtils.GAME_LIST_URL + "?"
							+ params.toString());
			AsyncHttpRequestUtils.asyncHttpPost(
					AsyncHttpRequestUtils.GAME_LIST_URL, params,
					new AsycHttpCallBack() {
						@Override
						public void onSuccess(String result) {
							Gson gson = new Gson();
							GameList games = gson.fromJson(result,
									GameList.class);
							// Only a response whose success flag is true updates the list; any other
							// ends the load as a failure. A null list leaves everything as it was.
							if (!games.getSuccess()) {
								loadFailed();
							} else {
								List<GameList.Game> list = games.getList();
								hasData = true;
								if (list != null) {
									if (isHeaderRefresh || isFristRefresh) {
										mList.clear();
									}
									mList.addAll(list);
									// This branch runs only when the whole list is empty. An empty
									// footer page added to earlier rows keeps the list shown.
									if (mList.size() == 0) {
										mPullToRefreshView
												.setVisibility(View.GONE);
										mTip.setVisibility(View.VISIBLE);
										mDialog.dismiss();
									} else {
										// Each set flag gets its own completion message on the
										// handler.
										if (isFristRefresh) {
											mHandler.sendEmptyMessage(REFRESH_ADAPTER);
										}
										if (isHeaderRefresh) {
											mHandler.sendEmptyMessage(HEADER_REFRESH_COMPLETE);
										}
										if (isFooterRefresh) {
											mHandler.sendEmptyMessage(FOOTER_REFRESH_COMPLETE);
										}
									}

								}
							}
						}

						@Override
						public void onFail(Throwable throwable, String s) {
							// The failure text from the callback is shown as it arrives.
							ToastUtils.showToast(getActivity(), s);
							loadFailed();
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
			// Example: a footer pull raised count from 2 to 3, and lowering it back to 2 makes the
			// next pull ask for page 3 again.
			count--;
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isFooterRefresh = true;
		count++;
		// The page number is raised before the request goes out, and loadFailed lowers it if the
		// page does not arrive.
		getData(String.valueOf(count));
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isHeaderRefresh = true;
		// A header pull always reloads from page 1 and replaces mList when the answer arrives.
		count = 1;
		getData(String.valueOf(count));
	}
}
