/*
 * Builds a ticket order for one match. It fetches the seat classes and routes for the match id,
 * lets the user pick one of each, set a ticket count and fill in one buyer form per ticket, then
 * hands the whole order to OrderInfoActivity. The displayed total is (seat price + route price) ×
 * count. The count listener keeps it current by recomputing it, and the two selection listeners
 * adjust the shown text. The server reply fills mSeatList and mRouteList, which the two adapters
 * read, and a REFRESH message redraws from them. A successful order result closes this screen with
 * RESULT_OK.
 */
package com.evvazo.longzhidui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.adapter.RouteAdapter;
import com.evvazo.longzhidui.adapter.SeatAdapter;
import com.evvazo.longzhidui.bean.BuyerInfo;
import com.evvazo.longzhidui.bean.SeatRouteList;
import com.evvazo.longzhidui.utils.AsycHttpCallBack;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.DeBug;
import com.evvazo.longzhidui.utils.ToastUtils;
import com.evvazo.longzhidui.utils.Utils;
import com.evvazo.longzhidui.view.AddAndSubView;
import com.evvazo.longzhidui.view.ManInfoLayout;
import com.evvazo.longzhidui.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单提交界面
 */
public class SelectSeatActivity extends Activity implements View.OnClickListener, AddAndSubView.OnNumChangeListener {

    /**
     * The message code that handleMessage acts on to redraw after the seat and route data arrive.
     */
    private static final int REFRESH = 0;
    private static final int ROUTE_IS_EMPTY = 1;
    /**
     * Currency prefix for mPayMoney. The selection listeners strip it before parsing, so that text
     * must stay as this prefix followed by a number.
     */
    private static final String RMB = "¥ ";
    private ImageView mBack;
    private AddAndSubView mAddSub;
    private Button mOk;
    private MyGridView mSeat;
    private MyGridView mRoute;
    private TextView mPayMoney;
    private LinearLayout mInfoLayout;
    private LinearLayout mRouteLayout;
    private LinearLayout mSeatLayout;

    /**
     * The number of tickets and of buyer forms. It starts at 1 to match the single form that
     * initView adds.
     */
    private int mCount = 1;
    /**
     * Prices of the current selections, kept as text and parsed with Float.parseFloat. They stay
     * "0" until an item is picked, so the total counts only what has been chosen.
     */
    private String currentSeatPrice = "0";
    private String currentRoutePrice = "0";

    private List<SeatRouteList.SeatRoute> mSeatList = new ArrayList<SeatRouteList.SeatRoute>();
    private List<SeatRouteList.SeatRoute> mRouteList = new ArrayList<SeatRouteList.SeatRoute>();

    private SeatAdapter mSeatadapter;
    private RouteAdapter mRouteAdapter;
    /**
     * One form per ticket, in the same order as the children of mInfoLayout, since onNumChange
     * removes from both lists by the same index.
     */
    private List<ManInfoLayout> mInfos = new ArrayList<ManInfoLayout>();
    private ProgressDialog mDialog;
    /**
     * Set when the server returns no routes or no seats. The matching section is then hidden and
     * toPay stops requiring that choice.
     */
    private boolean mRouteIsEmpty;
    private boolean mSeatIsEmpty;
    /**
     * Per-order cap taken from getMaxCount; setMaxCount shows how zero and negative values are
     * treated.
     */
    private int limitCount;
    private String id;

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity and
     * runs its messages there, where views may be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH:
                    DeBug.i("SeatRoute Refresh");
                    // At load time only a positive cap is applied to the stepper.
                    if (limitCount > 0) {
                        mAddSub.setMax(limitCount);
                    }
                    //刷新线路和座次
                    if (!mRouteIsEmpty) {
                        mRouteAdapter.notifyDataSetChanged();
                    } else {
                        mRouteLayout.setVisibility(View.GONE);
                    }
                    if (!mSeatIsEmpty) {
                        mSeatadapter.notifyDataSetChanged();
                    } else {
                        mSeatLayout.setVisibility(View.GONE);
                    }

                    // Both helpers also return true for an empty list, so a match with no seats
                    // and no routes also disables buying.
                    if (isSeatNotCount() && isRouteNotCount()) {
                        //两个都已售完，才设为购票不可用
                        mAddSub.setUsable(false);
                    }
                    //刷新支付金额
                    float defauleMoney = Float.parseFloat(currentSeatPrice) + Float.parseFloat(currentRoutePrice);
                    mPayMoney.setText(RMB + defauleMoney);
                    //刷新座次列表
                    mSeatadapter.notifyDataSetChanged();
                    setOkButtonState();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //订单界面成功返回后，结束当前界面
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_seat);
        initView();
        // The char '0' joins as text, giving "¥ 0", which the listeners later parse back to 0.
        mPayMoney.setText(RMB + '0');
        mOk.setOnClickListener(this);
        // Matches the single buyer form created in initView and the starting mCount of 1.
        mAddSub.setNum(1);
        id = getIntent().getStringExtra("id");
        mAddSub.setOnNumChangeListener(this);
        mBack.setOnClickListener(this);
        mSeatadapter = new SeatAdapter(mSeatList, this);
        mSeatadapter.setItemClickListener(new SeatSelectedListener());
        mSeat.setAdapter(mSeatadapter);
        mRouteAdapter = new RouteAdapter(mRouteList, this);
        mRouteAdapter.setItemClickListener(new RouteSelectedListener());
        mRoute.setAdapter(mRouteAdapter);
        // The request runs asynchronously, so the lists are still empty when the button state is
        // set on the next line. The handler applies the state again once the data arrives.
        getSeatRoute();
        setOkButtonState();
    }

    private void setOkButtonState() {
        // -1 means the extra is absent and the button keeps its layout state. 0 enables buying,
        // while 1 and 2 disable the button and turn it grey.
        int ticketState = getIntent().getIntExtra("ticketState", -1);
        switch (ticketState) {
            case -1:
                break;
            case 0:
                mOk.setText("确认购票");
                mOk.setClickable(true);
                mOk.setBackgroundColor(Color.parseColor("#FF3333"));
                break;
            case 1:
                mOk.setText("停止售票");
                mOk.setClickable(false);
                mOk.setBackgroundColor(Color.parseColor("#BFBFBF"));
                break;
            case 2:
                mOk.setText("已售罄");
                mOk.setClickable(false);
                mOk.setBackgroundColor(Color.parseColor("#BFBFBF"));
                break;
        }
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mAddSub = (AddAndSubView) findViewById(R.id.add_sub);
        mOk = (Button) findViewById(R.id.ok_button);
        mSeat = (MyGridView) findViewById(R.id.seat_gridview);
        mRoute = (MyGridView) findViewById(R.id.route_gridview);
        mPayMoney = (TextView) findViewById(R.id.pay_money);
        mInfoLayout = (LinearLayout) findViewById(R.id.man_info_layout);
        mRouteLayout = (LinearLayout) findViewById(R.id.route_layout);
        mSeatLayout = (LinearLayout) findViewById(R.id.seat_layout);
        // Adds the first buyer form, so the form count starts equal to mCount.
        ManInfoLayout info = new ManInfoLayout(this);
        mInfos.add(info);
        mInfoLayout.addView(info);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ok_button:
                toPay();
                break;
        }
    }

    //点击确定进入OrderInfoActivity
    private void toPay() {
        // The checks run in this order: stepper usable, route picked, seat picked, then each buyer
        // form. The first one that fails shows a toast and stops.
        if (!mAddSub.getUsable()) {
            ToastUtils.showToast(this, "已售完");
            return;
        }
        // A position of -1 means nothing is chosen. The check is skipped when the server returned
        // no routes.
        if (!mRouteIsEmpty && mRouteAdapter.getCurrentPosition() == -1) {
            ToastUtils.showToast(this, "请选择线路");
            return;
        }
        if (!mSeatIsEmpty && mSeatadapter.getCurrentPosition() == -1) {
            ToastUtils.showToast(this, "请选择座位");
            return;
        }
        ArrayList<BuyerInfo> buyerInfos = new ArrayList<BuyerInfo>();
        buyerInfos.clear();
        // Stops at the first incomplete or invalid form, so buyerInfos is only sent when every
        // form passes.
        for (ManInfoLayout infoLayout : mInfos) {
            //判断用户填写信息是否完整
            if (infoLayout.isHasEmpty()) {
                ToastUtils.showToast(this, "请完整填写信息");
                return;
            } else {
                String name = infoLayout.getName();
                String code = infoLayout.getCode();
                //判断身份证是否正确
                if (personIdValidation(code)) {
                    buyerInfos.add(new BuyerInfo(name, code));
                } else {
                    ToastUtils.showToast(this, "请填写正确的身份证号");
                    return;
                }
            }
        }

        Bundle bundle = new Bundle();
        //如果座位存在，传递选择的座位信息
        if (mSeatLayout.getVisibility() == View.VISIBLE) {
            String seatId = mSeatadapter.getCurrenttItem().id;
            String seatName = mSeatadapter.getCurrenttItem().title;
            bundle.putString("seatId", seatId);
            bundle.putString("seatName", seatName);
        }
        //如果线路存在，传递选择的线路信息
        if (mRouteLayout.getVisibility() == View.VISIBLE) {
            String routeId = mRouteAdapter.getCurrenttItem().id;
            bundle.putString("lineId", routeId);
            String routeName = mRouteAdapter.getCurrenttItem().title;
            bundle.putString("routeName", routeName);
        }
        int count = mAddSub.getNum();
        // Example: seat "120", route "30" and mCount 2 give (120 + 30) × 2 = 300.0, which is sent
        // as the text "300.0".
        float money = (Float.parseFloat(currentSeatPrice) + Float.parseFloat(currentRoutePrice)) * mCount;
        Intent intentFromDetails = getIntent();
        //将比赛信息传到OrderInfoActivity
        bundle.putString("title", intentFromDetails.getStringExtra("title"));
        bundle.putString("team1", intentFromDetails.getStringExtra("team1"));
        bundle.putString("team2", intentFromDetails.getStringExtra("team2"));
        bundle.putString("gameTime", intentFromDetails.getStringExtra("gameTime"));
        bundle.putString("gym", intentFromDetails.getStringExtra("gym"));
        bundle.putString("img", intentFromDetails.getStringExtra("img"));

        bundle.putParcelableArrayList("buyerInfos", buyerInfos);
        bundle.putString("count", count + "");
        bundle.putString("money", money + "");

        Intent intent = new Intent(this, OrderInfoActivity.class);
        intent.putExtras(bundle);
        // Request code 1 links the reply to onActivityResult, which closes this screen on success.
        startActivityForResult(intent, 1);
    }

    //加载线路和座位数据
    private void getSeatRoute() {
        // With no network it returns before the dialog is shown or any request is made.
        if (!Utils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.network_not_available));
            return;
        }
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("正在获取座位信息...");
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        RequestParams params = new RequestParams();
        params.put("matchId", id);
        DeBug.i(AsyncHttpRequestUtils.GAME_SEAT_ROUTE_URL + "?" + params.toString());
        // The matchId sent is the id extra read in onCreate.
        AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.GAME_SEAT_ROUTE_URL, params, new AsycHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                DeBug.i("result = " + result);
                Gson gson = new Gson();
                SeatRouteList seatRoute = gson.fromJson(result, SeatRouteList.class);
                // If the success flag is false, the lists stay as they were and no refresh is
                // sent, but the dialog is still dismissed.
                if (seatRoute.getSuccess()) {
                    // The lists are cleared and refilled in place rather than replaced, because
                    // the adapters hold these same list objects.
                    mSeatList.clear();
                    mRouteList.clear();
                    limitCount = seatRoute.getMaxCount();
                    mSeatList.addAll(seatRoute.getSeatList());
                    mRouteList.addAll(seatRoute.getLineList());
                    if (mRouteList == null || mRouteList.size() == 0) {
                        mRouteIsEmpty = true;
                    }
                    if (mSeatList == null || mSeatList.size() == 0) {
                        mSeatIsEmpty = true;
                    }
                    // Posting REFRESH moves the view updates onto the handler's thread.
                    mHandler.sendEmptyMessage(REFRESH);
                }
                dismissDialog();
            }

            @Override
            public void onFail(Throwable throwable, String message) {
                // On failure the message is shown as a toast and the lists stay unchanged.
                dismissDialog();
                ToastUtils.showToast(SelectSeatActivity.this, message);
            }
        });
    }

    private void dismissDialog() {
        // Skips a dialog that was never created or is already closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    //判断座位是否已售完
    private boolean isSeatNotCount() {
        // Returns false as soon as any seat has a non-zero ticketCount. It returns true when the
        // list is empty or every count is 0.
        if (null != mSeatList && mSeatList.size() != 0) {
            for (int i = 0; i < mSeatList.size(); i++) {
                int count = mSeatList.get(i).ticketCount;
                if (count != 0) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    //判断线路是否已售完
    private boolean isRouteNotCount() {
        // Same rule as isSeatNotCount, applied to routes.
        if (null != mRouteList && mRouteList.size() != 0) {
            for (int i = 0; i < mRouteList.size(); i++) {
                int count = mRouteList.get(i).ticketCount;
                if (count != 0) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    //数量加减发生变化
    @Override
    public void onNumChange(View view,int type, int num) {
        // Only TYPE_INPUT is handled; any other type changes neither the forms nor the total.
        switch (type) {
            // Shrinking removes forms from the end of both mInfos and mInfoLayout and decrements
            // mCount each step, so mCount ends at num. Growing appends new forms and then sets
            // mCount. Example: with mCount 3 and num 1, index 2 and then index 1 are removed,
            // leaving mCount at 1.
            case AddAndSubView.TYPE_INPUT:
                if (num < mCount) {
                    int removeCount = mCount - num;
                    for (int i = 0; i < removeCount; i++) {
                        mInfos.remove(--mCount);
                        mInfoLayout.removeViewAt(mCount);
                    }
                } else if (num > mCount) {
                    int addCount = num - mCount;
                    for (int i = 0; i < addCount; i++) {
                        ManInfoLayout info = new ManInfoLayout(this);
                        mInfos.add(info);
                        mInfoLayout.addView(info);
                    }
                    mCount = num;
                }
                // Example: seat "100", route "20" and mCount 3 display "¥ 360.0".
                float money = (Float.parseFloat(currentSeatPrice) + Float.parseFloat(currentRoutePrice)) * mCount;
                mPayMoney.setText(RMB + money);
                break;
        }
    }

    //出现错误时
    @Override
    public void onNumError(String message) {
        ToastUtils.showToast(this, message);
    }

    /**
     * 每次选择线路或座次的时候，更新最大可买数量
     *
     * @param c 当前选择项的余票数量
     */
    private void setMaxCount(int c) {
        int count=0;
        //如果座次和线路都已选择才做比较，取两者余票的较小者
        if (mRouteAdapter.getCurrentPosition() != -1 && mSeatadapter.getCurrentPosition() != -1) {
            int routeCount = mRouteAdapter.getCurrenttItem().ticketCount;
            int seatCount = mSeatadapter.getCurrenttItem().ticketCount;
            if (routeCount > seatCount) {
                c = seatCount;
            } else {
                c = routeCount;
            }
        }
        // A positive limitCount caps the count: c = 10 with limitCount = 4 gives 4. A
        // limitCount of 0 applies no cap. A negative limitCount disables the stepper and leaves
        // count at 0.
        if (c > limitCount) {
            if (limitCount > 0) {
                count = limitCount;
            } else if(limitCount<0){
                mAddSub.setUsable(false);
            }else{
                count=c;
            }
        }else{
            count=c;
        }

        //和当前数量比较
        if (count < mAddSub.getNum()) {
            mAddSub.setNum(count);
        }
        mAddSub.setMax(count);
    }

    //选择线路发生改变
    class RouteSelectedListener implements RouteAdapter.OnItemClickListener {

        @Override
        public void onItemClick(SeatRouteList.SeatRoute bean, int position) {
            if (bean != null) {
                String price = bean.price;
                String pay = mPayMoney.getText().toString().trim().replace(RMB, "");
                // The total is adjusted by swapping the old route cost for the new one rather than
                // recomputed. Example: shown 300, old route "50", mCount 2 and new route "80" give
                // 300 − 100 + 160 = 360.
                float money = Float.parseFloat(pay) - Float.parseFloat(currentRoutePrice) * mCount + Float.parseFloat(price) * mCount;
                //记录本次线路信息
                currentRoutePrice = price;
                //显示购买金额
                mPayMoney.setText(RMB + money);
                //更新最大可购买数量
                setMaxCount(bean.ticketCount);
            }

        }
    }

    //选择座位次
    class SeatSelectedListener implements SeatAdapter.OnItemClickListener {

        @Override
        public void onItemClick(SeatRouteList.SeatRoute bean, int position) {
            if (bean != null) {
                String price = bean.price;
                String pay = mPayMoney.getText().toString().trim().replace(RMB, "");
                // Same swap as for routes, using the seat price. Example: shown 250, old seat "0",
                // mCount 1 and new seat "120" give 370.
                float money = Float.parseFloat(pay) - Float.parseFloat(currentSeatPrice) * mCount + Float.parseFloat(price) * mCount;
                //记录本次座位信息
                currentSeatPrice = price;
                //显示总价
                mPayMoney.setText(RMB + money);
                //更新最大可购买数量
                setMaxCount(bean.ticketCount);
            }
        }
    }

    //验证购票人身份证号
    public boolean personIdValidation(String text) {
        // String.matches requires the whole text to match. The accepted forms are 15 digits, 18
        // digits, or 17 digits followed by an x or X.
        String digits17AndX = "[0-9]{17}[xX]";
        String digits15 = "[0-9]{15}";
        String digits18 = "[0-9]{18}";
        // Any other length or character, including spaces, fails all three patterns and returns
        // false.
        return text.matches(digits17AndX) || text.matches(digits15) || text.matches(digits18);
    }
}
