/*
 * Shows a paged list of orders filtered by a state argument, loaded ten at a time from the order
 * list endpoint, with pull-down to reload page one and pull-up to append the next page. Three
 * flags record which kind of load is in flight: isFristRefresh, isHeaderRefresh and
 * isFooterRefresh. handlerData and loadFailed read them to decide whether to clear mOrders and
 * which Handler message to post, and the Handler clears them after updating the adapter and the
 * pull view. count holds the page last requested; becoming visible loads page one, and onResume
 * repeats that once data has arrived.
 */
package com.evvazo.longzhidui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.evvazo.longzhidui.activity.OrderDetailsActivity;
import com.evvazo.longzhidui.adapter.OrderListAdapter;
import com.evvazo.longzhidui.bean.Order;
import com.evvazo.longzhidui.bean.OrderList;
import com.evvazo.longzhidui.utils.AsycHttpCallBack;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.SharedPreferencesUtil;
import com.evvazo.longzhidui.utils.ToastUtils;
import com.evvazo.longzhidui.utils.Utils;
import com.evvazo.longzhidui.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderListFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Kept across onCreateView calls so the inflated layout, list and adapter are reused rather
     * than rebuilt.
     */
    private View view = null;
    private static final int REFRESH_ADAPTER = 1;
    private static final int FOOTER_REFRESH_COMPLETE = 2;
    private static final int HEADER_REFRESH_COMPLETE = 3;
    private static final int EMPTY = 4;//后台请求成功并且数据为空
    private ProgressDialog mDialog;
    private View mTip;
    private String state;
    private ListView mListView;
    private OrderListAdapter mAdapter;
    private List<Order> mOrders = new ArrayList<>();
    private PullToRefreshView mPullToRefreshView;
    /**
     * Set each time the page becomes visible; it makes handlerData clear the list. It is cleared
     * only by the REFRESH_ADAPTER message, so an EMPTY result leaves it set.
     */
    private boolean isFristRefresh;
    private boolean isHeaderRefresh;
    private boolean isFooterRefresh;
    /**
     * One-based page number of the latest request. After a fresh load and two pull-ups it is 3; a
     * failed pull-up decrements it so the same page is asked for again.
     */
    private int count = 1;
    private Activity mactivity;
    /**
     * Becomes true after the first successful response; from then on the progress dialog is not
     * shown on later visible refreshes, and onResume reloads.
     */
    private boolean hasData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity, otherwise it throws
        // ClassCastException.
        this.mactivity = (Activity) context;
        //系统重建页面时参数直接放回，不经过setArguments
        state = getArguments().getString("state");

    }

    /**
     * A fresh dialog is built on every visible call, but it is only shown before the first data.
     * The page is reset to 1 so that later pull-ups continue from page 2.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setMessage(getActivity().getString(R.string.getting_data));
            if (!hasData) {
                mDialog.show();
            }
            isFristRefresh = true;
            count = 1;
            getData("1");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only after a first successful load, so the initial fetch is left to setUserVisibleHint;
        // each resume then reloads page one.
        if (hasData) {
            setUserVisibleHint(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A View can have only one parent, so the cached view is detached from its old container
        // before it is returned again, which avoids an IllegalStateException when it is re-added.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = View.inflate(mactivity, R.layout.fragment_order_list, null);

            mListView = (ListView) view.findViewById(R.id.order_list);
            mTip = view.findViewById(R.id.tip);
            mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
            mPullToRefreshView.setOnHeaderRefreshListener(this);
            mPullToRefreshView.setOnFooterRefreshListener(this);
            mAdapter = new OrderListAdapter(mactivity, mOrders);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                    // position indexes mOrders directly; that works because mOrders is the list
                    // handed to the adapter.
                    intent.putExtra("id", mOrders.get(position).id);
                    startActivity(intent);
                }
            });
        }
        return view;
    }

    /**
     * Bound to the Looper of the thread that constructs the fragment; all list, tip and dialog
     * changes after a load are funnelled through these four messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_ADAPTER:
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                    mTip.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    // Ending first-load mode here means later responses are handled only as header
                    // or footer loads.
                    isFristRefresh = false;
                    break;
                case FOOTER_REFRESH_COMPLETE:
                    isFooterRefresh = false;
                    mAdapter.notifyDataSetChanged();
                    mPullToRefreshView.onFooterRefreshComplete();//加载更多完成
                    break;
                case HEADER_REFRESH_COMPLETE:
                    isHeaderRefresh = false;
                    mAdapter.notifyDataSetChanged();
                    // The label is the last_update string followed by the current time, e.g.
                    // "14:05".
                    mPullToRefreshView.onHeaderRefreshComplete(getActivity().getString(R.string.last_update) +
                            new SimpleDateFormat("HH:mm").format(new Date()));
                    break;
                // Reached when mOrders is still empty after merging the new page: the list is
                // hidden, the tip is shown, and any pending pull-down is ended.
                case EMPTY:
                    mPullToRefreshView.setVisibility(View.GONE);
                    mTip.setVisibility(View.VISIBLE);
                    if (isHeaderRefresh) {
                        isHeaderRefresh = false;
                        mPullToRefreshView.onHeaderRefreshComplete();
                    }

                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * page is sent as a string and pagesize is fixed at 10. A state of "0" means no state filter
     * is sent, and the stored user token goes with every request. When offline, the method goes
     * straight to loadFailed.
     */
    private void getData(String page) {
        if (!Utils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), getString(R.string.network_not_available));
            loadFailed();
        } else {
            RequestParams params = new RequestParams();
            if (!"0".equals(state)) {
                params.put("state", state);
            }
            params.put("page", page);
            params.put("pagesize", "10");
            params.put("usertoken", SharedPreferencesUtil.readToken(getActivity()));
            Log.i("xie", "page = " + page + ", state = " + state);
            AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.ORDER_LIST_URL, params, new AsycHttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    Log.i("xie", "result = " + result);
                    // The dialog is dismissed before parsing, so it closes on any response,
                    // including one whose success flag is false.
                    mDialog.dismiss();
                    handlerData(result);//数据处理
                }

                @Override
                public void onFail(Throwable throwable, String s) {
                    Log.i("xie", "请求数据失败 --- " + s);
                    loadFailed();
                }
            });
        }

    }

    //请求没有带回数据时结束刷新，上拉失败的那一页下次再请求
    private void loadFailed() {
        // A failed first load still posts REFRESH_ADAPTER, so the dialog closes and the list area
        // shows whatever it already holds.
        if (isFristRefresh) {
            mHandler.sendEmptyMessage(REFRESH_ADAPTER);
        }
        if (isHeaderRefresh) {
            isHeaderRefresh = false;
            mPullToRefreshView.onHeaderRefreshError();
        }
        if (isFooterRefresh) {
            isFooterRefresh = false;
            // For example, count 3 goes back to 2, so the next pull-up requests page 3 again.
            count--;
            mPullToRefreshView.onFooterRefreshComplete();//加载更多完成
        }
    }

    /**
     * Parses the response into OrderList with Gson. For example, a first load returning 10 orders
     * clears the list, adds them and posts REFRESH_ADAPTER. A pull-up on page 2 returning 0 leaves
     * 10 orders and posts FOOTER_REFRESH_COMPLETE. If several flags are set, one message is sent
     * for each.
     */
    private void handlerData(String result) {
        Gson gson = new Gson();
        OrderList orderList = gson.fromJson(result, OrderList.class);
        if (orderList.getSuccess()) {
            List<Order> list = orderList.getList();
            //首次刷新或下拉刷新时清空集合
            hasData = true;

            if (isFristRefresh || isHeaderRefresh) {
                mOrders.clear();
            }

            //保存新集合元素
            mOrders.addAll(list);

            // The size is checked after merging, so an empty page on pull-up with orders already
            // shown is not treated as empty.
            if (mOrders.size() == 0) {//如果数据为空
                mHandler.sendEmptyMessage(EMPTY);
            } else {
                //刷新适配器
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
        } else {
            ToastUtils.showToast(getActivity(), orderList.getMsg());
            loadFailed();
        }
    }

    //得到传过来的参数
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        state = args.getString("state");
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // count is advanced before the request; loadFailed undoes the step if the request fails.
        isFooterRefresh = true;
        count += 1;
        getData(String.valueOf(count));
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        isHeaderRefresh = true;
        count = 1;
        getData(String.valueOf(count));
    }

}
