/*
 * Loads a paged news list and a banner carousel from a POST endpoint and shows them inside a
 * pull-to-refresh view. The first load starts when the fragment becomes visible to the user and
 * shows a progress dialog. Pulling the header reloads page 1, and pulling the footer appends the
 * next page. Each request arms a 10-second timer whose task posts a timeout message; the network
 * callback cancels that timer when an answer arrives. Three flags record which kind of load is
 * running, and the handler uses them to update the adapter, resize the list and end the pull or
 * the dialog.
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
 * Implements both pull listeners, so one instance handles header and footer pulls and shares one
 * set of load flags between them.
 */
public class TopNewsFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    /**
     * Kept across onCreateView calls, so the inflated layout and the loaded data survive when the
     * fragment is attached again.
     */
    private View view;
    /**
     * Set once any page has been added; together with isGetting, it stops setUserVisibleHint from
     * starting a second first load.
     */
    private boolean hasData = false;

    /**
     * True from the start of a visible-triggered load until the network answers or the device is
     * found offline.
     */
    private boolean isGetting = false;
    /**
     * Marks the load kind in flight; onSuccess takes an answer only while one of these three is
     * set, and the handler or loadFailed clears them.
     */
    private boolean isFristRefresh;
    private boolean isHeaderRefresh;
    private boolean isFooterRefresh;

    /**
     * This fragment's page counter. A header refresh resets it to 1 and each footer refresh
     * raises it before requesting.
     */
    private int count = 1;

    private ProgressDialog mDialog;

    private ListView listview;
    /**
     * Given to the adapter and only ever cleared and refilled, never reassigned, so the adapter
     * sees each change.
     */
    private List<News.New> mData;
    private List<News.New> mBannerData;
    private NewsListAdapter newsListAdapter;
    private FrameLayout mBannerLayout;

    private Timer timer;
    private TimerTask task;

    private String type;

    /**
     * Message codes for mHandler; the timer task and the network callbacks post them, and the
     * views are changed only in handleMessage.
     */
    private static final int REFRESH_ADAPTER = 1;
    private static final int FOOTER_REFRESH_COMPLETE = 2;
    private static final int HEADER_REFRESH_COMPLETE = 3;
    private static final int TIME_OUT = 4;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    // TIME_OUT comes from both the timer task and onFail; a second cancel on a
                    // java.util.Timer does nothing.
                    timer.cancel();
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    // Ends the pending pull or first load before the message text is shown as a
                    // toast.
                    loadFailed();
                    String text = (String) msg.obj;
                    ToastUtils.showToast(getActivity(), text);
                    break;
                case REFRESH_ADAPTER:

                    // Ends the first load; clearing isFristRefresh here means a later answer for
                    // it is dropped by onSuccess.
                    newsListAdapter.notifyDataSetChanged();
                    // Runs after each data change so the list height follows the new item count.
                    SetListViewHeight.setListViewHeightBasedOnChildren(listview);
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    isFristRefresh = false;
                    break;
                case FOOTER_REFRESH_COMPLETE:
                    isFooterRefresh = false;
                    newsListAdapter.notifyDataSetChanged();
                    SetListViewHeight.setListViewHeightBasedOnChildren(listview);
                    mPullToRefreshView.onFooterRefreshComplete();
                    break;
                case HEADER_REFRESH_COMPLETE:
                    isHeaderRefresh = false;
                    newsListAdapter.notifyDataSetChanged();
                    SetListViewHeight.setListViewHeightBasedOnChildren(listview);
                    // Appends the current time as hours and minutes, for example 14:05, to the
                    // last-update label.
                    mPullToRefreshView.onHeaderRefreshComplete(getActivity().getString(R.string.last_update) + new SimpleDateFormat("HH:mm").format(new Date()));
                    break;
                default:
                    break;
            }
        }
    };

    private PullToRefreshView mPullToRefreshView;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Reads "typeId" from the bundle, so args must not be null.
        type = args.getString("typeId");
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_top_news, container, false);

            mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
            mPullToRefreshView.setOnHeaderRefreshListener(this);
            mPullToRefreshView.setOnFooterRefreshListener(this);

            scrollView = (MyScrollView) view.findViewById(R.id.scrollview);
            mViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
            mViewFlow.setViewGroup(scrollView);
            mFlowIndicator = (CircleFlowIndicator) view.findViewById(R.id.viewflowindic);
            mFlowIndicator.setVisibility(View.INVISIBLE);

            mBannerLayout = (FrameLayout) view.findViewById(R.id.banner_layout);

            //设置banner获取焦点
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
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    News.New item = mData.get(position);

                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    // Builds the detail URL from the item id; for example, id 42 gives the path
                    // /news/detail?id=42.
                    intent.putExtra("url", Utils.getSiteUrl(getActivity(), "/news/detail?id=" + item.id));
                    getActivity().startActivity(intent);
                }
            });
            SetListViewHeight.setListViewHeightBasedOnChildren(listview);
        }

        return view;
    }

    private void initTimer() {
        // Makes a new Timer on each request because a cancelled java.util.Timer cannot schedule
        // tasks again.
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
        // Starts only when the page is shown to the user, has no data yet and has no first load
        // running.
        if (isVisibleToUser && !hasData && !isGetting) {
            isGetting = true;
            mDialog = new ProgressDialog(getActivity());
            mDialog.setMessage(getActivity().getString(R.string.getting_data));
            mDialog.show();

            isFristRefresh = true;
            // The first load asks for page 1 without touching count, which already starts at 1.
            requestData("1");
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        isHeaderRefresh = true;
        // Resets the counter so the next footer pull asks for page 2.
        count = 1;
        requestData("1");
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        isFooterRefresh = true;
        // For example, after a header refresh count is 1, this pull requests page 2, and if it
        // fails, loadFailed brings count back to 1.
        count++;
        requestData(String.valueOf(count));
    }

    private void requestData(String page) {
        // When offline, no timer is armed and the pending pull is ended at once.
        if (!Utils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), getString(R.string.network_not_available));
            isGetting = false;
            loadFailed();
        } else {
            initTimer();
            // If no answer cancels it within 10000 ms, the task posts TIME_OUT.
            timer.schedule(task, 10000);
            RequestParams params = new RequestParams();
            // Sends type as the fixed string "0" and the page number as a string.
            params.put("type", "0");
            params.put("page", page);
            AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.NEWS_REQUEST_URL, params, new AsycHttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    isGetting = false;
                    Gson gson = new Gson();
                    // Gson yields null for an empty body, and that case falls to the failure
                    // branch below.
                    News news = gson.fromJson(result, News.class);
                    // An answer to a load already ended as failed (by the timeout) is dropped.
                    if (news != null && (isFristRefresh || isHeaderRefresh || isFooterRefresh)) {
                        // The banner list is replaced and the carousel is rebuilt on every
                        // accepted answer, footer pages included.
                        mBannerData.clear();
                        mBannerData.addAll(news.getBannerlist());
                        initBanner();
                        // First and header loads replace the list; footer loads append to it.
                        if (isHeaderRefresh || isFristRefresh) {
                            mData.clear();
                        }
                        timer.cancel();
                        mData.addAll(news.getList());
                        hasData = true;
                        // Posts one completion message for each flag that is set, so the handler
                        // finishes the matching pull on the main thread.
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
                        isGetting = false;
                        timer.cancel();
                        loadFailed();
                    }
                }

                @Override
                public void onFail(Throwable throwable, String s) {
                    isGetting = false;
                    timer.cancel();
                    Message message = new Message();
                    message.what = TIME_OUT;
                    // Reuses the TIME_OUT path, so a failed request is ended the same way as one
                    // that timed out.
                    message.obj = "获取数据失败，请稍后重试";
                    mHandler.sendMessage(message);
                }
            });
        }
    }

    /** Ends a load that brought no page: the pull is reset, and a footer pull asks for the same page again. */
    private void loadFailed() {
        // A failed first load still sends REFRESH_ADAPTER, so the dialog closes and isFristRefresh
        // is cleared.
        if (isFristRefresh) {
            mHandler.sendEmptyMessage(REFRESH_ADAPTER);
        }
        if (isHeaderRefresh) {
            isHeaderRefresh = false;
            mPullToRefreshView.onHeaderRefreshError();
        }
        if (isFooterRefresh) {
            isFooterRefresh = false;
            // Undoes the increment from onFooterRefresh so the next footer pull requests the same
            // page.
            count--;
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    private ViewFlow mViewFlow;
    private CircleFlowIndicator mFlowIndicator;
    private MyScrollView scrollView;

    private void initBanner() {
        // Builds a new adapter over the current banner list with infinite loop on, each time
        // banners arrive.
        mViewFlow.setAdapter(new BannerPagerAdapter(getActivity(), mBannerData).setInfiniteLoop(true));
        mViewFlow.setmSideBuffer(mBannerData.size());
        mFlowIndicator.setVisibility(View.VISIBLE);
        mViewFlow.setFlowIndicator(mFlowIndicator);
        mFlowIndicator.setCount(mBannerData.size());
        // Starts at the banner count times 100, for example 300 for three banners, which is a
        // multiple of the count.
        mViewFlow.setSelection(mBannerData.size() * 100);
        // Passes 4000 ms as the time span and then starts the automatic flow timer.
        mViewFlow.setTimeSpan(4000L);
        mViewFlow.startAutoFlowTimer();
    }
}
