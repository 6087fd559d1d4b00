/*
 * Builds a tabbed shop screen. Each tab returned by the shop-tab endpoint (model 11) becomes a
 * GameListFragment page in a ViewPager, given that tab's id as typeId. A second request checks
 * membership with the stored user token. The scan button starts hidden, is shown only when that
 * response reports success true, and opens ScanQrcodeActivity. Network callbacks fill the shared
 * lists and then hand UI work to mHandler, which builds the adapter and wires up the TabLayout,
 * toggles the scan button, or shows an error toast.
 */
package com.evvazo.longzhidui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.activity.ScanQrcodeActivity;
import com.evvazo.longzhidui.adapter.TabFragmentAdapter;
import com.evvazo.longzhidui.bean.Tabs;
import com.evvazo.longzhidui.utils.AsycHttpCallBack;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.DeBug;
import com.evvazo.longzhidui.utils.SharedPreferencesUtil;
import com.evvazo.longzhidui.utils.ToastUtils;
import com.evvazo.longzhidui.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketShopFragment extends Fragment {
    private static final int SET_DATA = 1;
    private static final int CHECK_MEMBER = 2;
    private static final int TIME_OUT = 3;
    private TabLayout tablayout;
    private ViewPager pager;
    /**
     * Tab text is black when unselected and the red tone when selected; both are applied in
     * setData.
     */
    private int normalColor = Color.parseColor("#000000");
    private int selectedColor = Color.parseColor("#ff3333");
    /**
     * list and fragments run in parallel: fragments at index i is the page for the tab at index i.
     */
    private List<Tabs.Tab> list = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private TabFragmentAdapter tabFragmentAdapter;
    private View mScan;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated fresh on every call, so both requests below run again each time
        // the view is recreated.
        View view = inflater.inflate(R.layout.fragment_ticket_shop, null);
        pager = (ViewPager) view.findViewById(R.id.pager);
        mScan = view.findViewById(R.id.scan);
        // Hidden until the membership check confirms the user.
        mScan.setVisibility(View.GONE);
        // Keeps up to five pages on each side of the current one alive, so switching tabs does not
        // recreate their GameListFragments.
        pager.setOffscreenPageLimit(5);
        tablayout = (TabLayout) view.findViewById(R.id.tablayout);
        getTabName();
        getcheckMember();
        mScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScanQrcodeActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_DATA:
                    // The response can arrive after the fragment is detached; setData needs
                    // getChildFragmentManager and getActivity, which require the fragment to be
                    // added.
                    if (isAdded()) {
                        setData();
                    }
                    break;
                case CHECK_MEMBER:
                    // Unboxes the Boolean placed in obj by getcheckMember.
                    boolean isMember = (boolean) msg.obj;
                    if (isMember) {
                        mScan.setVisibility(View.VISIBLE);
                    } else {
                        mScan.setVisibility(View.GONE);
                    }
                    break;
                case TIME_OUT:
                    String text = (String) msg.obj;
                    ToastUtils.showToast(getActivity(), text);
                    break;

            }
        }
    };

    /**
     * A new adapter is built from the current lists each time. Fewer than 6 tabs use fixed mode,
     * so for example 5 tabs share the width; 6 or more scroll.
     */
    private void setData() {
        tabFragmentAdapter = new TabFragmentAdapter(fragments, list,
                getChildFragmentManager(), getActivity());
        pager.setAdapter(tabFragmentAdapter);
        if (list.size() < 6) {
            tablayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        tablayout.setupWithViewPager(pager);
        tablayout.setTabTextColors(normalColor, selectedColor);
        tablayout.setTabsFromPagerAdapter(tabFragmentAdapter);
    }


    private void getTabName() {
        if (!Utils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), getString(R.string.network_not_available));
        } else {
            RequestParams params = new RequestParams();
            params.put("model", "11");
            AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.SHOP_TAB_URL, params, new AsycHttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    DeBug.i("TicketShopFragment Tab = " + result);
                    Gson gson = new Gson();
                    Tabs tabs = gson.fromJson(result, Tabs.class);
                    // When success is false, nothing happens: no toast is shown and the pager
                    // stays empty.
                    if (tabs.getSuccess()) {
                        // Both lists are cleared so a repeated load does not duplicate tabs or
                        // pages.
                        list.clear();
                        fragments.clear();
                        list.addAll(tabs.getList());
                        for (int i = 0; i < list.size(); i++) {
                            Fragment fragment = new GameListFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("typeId", list.get(i).id);
                            fragment.setArguments(bundle);
                            fragments.add(fragment);
                        }
                        // View work is deferred to the Handler rather than done inside the
                        // callback.
                        mHandler.sendEmptyMessage(SET_DATA);
                    }
                }

                @Override
                public void onFail(Throwable throwable, String s) {
                    Message message = new Message();
                    message.what = TIME_OUT;
                    message.obj = "获取数据失败，请稍后重试";
                    mHandler.sendMessage(message);
                }
            });
        }
    }

    private void getcheckMember() {
        if (!Utils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), getString(R.string.network_not_available));
        } else {
            String usertoken = SharedPreferencesUtil.readToken(getActivity());
            // Without a stored token, no request is sent and the scan button stays hidden.
            if (!TextUtils.isEmpty(usertoken)) {
                RequestParams params = new RequestParams();
                params.put("usertoken", usertoken);
                AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.CHECK_MEMBER_URL, params, new AsycHttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        DeBug.i("getcheckMember = " + result);
                        boolean isSuccess = false;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getBoolean throws JSONException if success is missing or not a
                            // boolean; then no message is sent and the button keeps its current
                            // visibility.
                            isSuccess = jsonObject.getBoolean("success");
                            Message msg = Message.obtain();
                            msg.what = CHECK_MEMBER;
                            msg.obj = isSuccess;
                            mHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(Throwable throwable, String s) {
                        // A failed check only logs the error, so the scan button stays as it was.
                        Log.i("xie", s);
                    }
                });
            }
        }
    }


}
