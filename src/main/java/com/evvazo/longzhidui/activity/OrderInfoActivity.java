/*
 * Runs the ticket checkout screen: it shows the order passed in through Intent extras, collects
 * the delivery and contact fields, and posts the order to the server. The returned order number is
 * handed to a payment popup, which starts either an Alipay payment on a background thread or a
 * WeChat payment through a prepay id fetched from the server. Network callbacks and the Alipay
 * thread report back only by posting message codes to mHandler, which closes the progress dialog,
 * shows toasts and opens the order list. Every finished payment path ends in openOrderList, which
 * finishes this screen.
 */
package com.evvazo.longzhidui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.alipay.AliUtils;
import com.evvazo.longzhidui.alipay.PayResult;
import com.evvazo.longzhidui.bean.BuyerInfo;
import com.evvazo.longzhidui.utils.AsycHttpCallBack;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.DeBug;
import com.evvazo.longzhidui.utils.SharedPreferencesUtil;
import com.evvazo.longzhidui.utils.ToastUtils;
import com.evvazo.longzhidui.utils.Utils;
import com.evvazo.longzhidui.view.SelectAreaDialog;
import com.evvazo.longzhidui.view.SelectPayPopup;
import com.evvazo.longzhidui.wxpay.PayResultListener;
import com.evvazo.longzhidui.wxpay.WeChatPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on back, pay and the area picker, and for delivery-mode changes in the radio
 * group; the delivery mode decides whether the address block is validated and sent.
 */
public class OrderInfoActivity extends Activity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Message codes for mHandler; SELECT_PAY and ALI_PAY_RESULT carry a String in msg.obj (the
     * order number and the raw Alipay result), the other codes carry nothing.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int WECHAT_PAY_FAILED = 3;
    private static final int SELECT_PAY = 4;
    private static final int ALI_PAY_RESULT = 5;
    /**
     * Prefix for the displayed amounts; appUnionpay strips it again to recover the plain amount,
     * so both must use this same constant.
     */
    private static final String RMB = "¥ ";
    private RadioGroup mWayRg;
    private TextView mTeam1;
    private TextView mTeam2;
    private TextView mCourtAddress;
    private TextView mGameTime;
    private TextView mPrice;
    private TextView mLocation;
    private TextView mRoute;
    private TextView mCount;
    private EditText mBuyerName;
    private EditText mPhoneNumber;
    private TextView mAddress1;
    private EditText mAddress2;
    private Button mPayBtn;
    private TextView mTotalMoney;
    private TextView mPayMoney;
    private ImageView mBack;
    private ProgressDialog mDialog;
    private TextView mLeague;
    private ImageView mPoster;
    private View mAddressLayout;
    /**
     * Delivery mode sent to the server as wayType: 1 for express (the default, matching the
     * visible address block), 2 for pick-up.
     */
    private int wayType = 1;

    /**
     * Created on the main thread, so messages sent from the HTTP callbacks and the Alipay thread
     * are handled on the UI thread, where views, toasts and the dialog may be touched.
     */
    private Handler  mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    dismissDialog();
                    break;
                case FAILED:
                    dismissDialog();
                    ToastUtils.showToast(OrderInfoActivity.this, "提交订单失败");
                    break;
                case WECHAT_PAY_FAILED:
                    dismissDialog();
                    ToastUtils.showToast(OrderInfoActivity.this, "跳转到微信支付失败");
                    break;
                case SELECT_PAY:
                    // The progress dialog shown by the pay button is closed here before the
                    // payment choice popup opens over the window's decor view.
                    if(mDialog!=null&&mDialog.isShowing()){
                        mDialog.dismiss();
                    }
                    SelectPayPopup pop=new SelectPayPopup(OrderInfoActivity.this);
                    pop.setOnPaymentListener(new PaymentListener((String)msg.obj));
                    pop.show(getWindow().getDecorView());
                    break;
                case ALI_PAY_RESULT:
                    PayResult payResult = new PayResult((String) msg.obj);
                    Log.i("PayDebug",payResult.toString());
                    String resultStatus = payResult.getResultStatus();
                    // Maps the Alipay status to a toast and an order-list index: the pay_success
                    // and pay_ing statuses open index 2, the pay_cancel status opens index 1, and
                    // the pay_fail status and any unlisted status open index 0.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(OrderInfoActivity.this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
                        openOrderList(2);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(OrderInfoActivity.this, getString(R.string.pay_ing), Toast.LENGTH_SHORT).show();
                        openOrderList(2);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(OrderInfoActivity.this, getString(R.string.pay_cancel), Toast.LENGTH_SHORT).show();
                        openOrderList(1);
                    } else if(TextUtils.equals(resultStatus, "4000")){
                        Toast.makeText(OrderInfoActivity.this, getString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
                        openOrderList(0);
                    }
                    else {
                        // 其他错误
                        Toast.makeText(OrderInfoActivity.this, getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
                        openOrderList(0);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        initView();
        setData();
        // Built after the views are set up, but it must exist before the first click, since the
        // pay button calls mDialog.show().
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("正在提交订单...");
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mPayBtn = (Button) findViewById(R.id.pay_button);
        mWayRg = (RadioGroup) findViewById(R.id.way_radiogroup);

        mPoster = (ImageView) findViewById(R.id.poster);
        mLeague = (TextView) findViewById(R.id.league);
        mTeam1 = (TextView) findViewById(R.id.team1);
        mTeam2 = (TextView) findViewById(R.id.team2);

        mCourtAddress = (TextView) findViewById(R.id.court_address);
        mGameTime = (TextView) findViewById(R.id.game_time);
        mPrice = (TextView) findViewById(R.id.price);
        mLocation = (TextView) findViewById(R.id.location);
        mRoute = (TextView) findViewById(R.id.route);
        mCount = (TextView) findViewById(R.id.count);
        mBuyerName = (EditText) findViewById(R.id.buyer_name);
        mPhoneNumber = (EditText) findViewById(R.id.phone_number);
        mAddress1 = (TextView) findViewById(R.id.addresss1);
        mAddress2 = (EditText) findViewById(R.id.address2);
        mTotalMoney = (TextView) findViewById(R.id.total_money);
        mPayMoney = (TextView) findViewById(R.id.pay_money);
        mAddressLayout = findViewById(R.id.address_layout);
        mWayRg.setOnCheckedChangeListener(this);

        mBack.setOnClickListener(this);
        mPayBtn.setOnClickListener(this);
        mAddress1.setOnClickListener(this);
    }

    /**
     * Fills the views from Intent extras; the seat and route rows are hidden when their extra is
     * null or empty instead of showing a bare label.
     */
    private void setData() {
        Intent intent = getIntent();
        mLeague.setText(intent.getStringExtra("title"));
        mTeam1.setText(intent.getStringExtra("team1"));
        mTeam2.setText(intent.getStringExtra("team2"));
        mCourtAddress.setText(intent.getStringExtra("gym"));
        mGameTime.setText(intent.getStringExtra("gameTime"));
        mPrice.setText("总价：" + intent.getStringExtra("money") + "元");
        String seatName = intent.getStringExtra("seatName");
        if(!TextUtils.isEmpty(seatName)) {
            mLocation.setText("座位：" + seatName);
        }else{
            mLocation.setVisibility(View.GONE);
        }
        String routeName = intent.getStringExtra("routeName");
        if(!TextUtils.isEmpty(routeName)) {
            mRoute.setText("线路：" + routeName);
        }else{
            mRoute.setVisibility(View.GONE);
        }
        mCount.setText("数量：" + intent.getStringExtra("count") + "份");

        // Both total and payable amounts show the same money extra with the RMB prefix, e.g. "120"
        // becomes "¥ 120".
        mTotalMoney.setText(RMB + intent.getStringExtra("money"));
        mPayMoney.setText(RMB + intent.getStringExtra("money"));

        String imgUrl=intent.getStringExtra("img");
        if (!TextUtils.isEmpty(imgUrl)) {
            // Relative image paths are joined to HEAD_URL, e.g. "/img/a.jpg" becomes HEAD_URL +
            // "/img/a.jpg"; values already starting with "http" load as they are.
            ImageLoader.getInstance().displayImage(imgUrl.startsWith("http")?imgUrl:(AsyncHttpRequestUtils.HEAD_URL+imgUrl), mPoster);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pay_button:
                String address1 = mAddress1.getText().toString().trim();
                String address2 = mAddress2.getText().toString().trim();
                // The address is checked only while the address block is visible (express
                // delivery); in pick-up mode empty address fields are allowed.
                if (mAddressLayout.getVisibility() == View.VISIBLE &&isEmpty(address1,address2)) {
                    ToastUtils.showToast(this,"地址不能为空");
                    return;
                }
                String receivingName = mBuyerName.getText().toString().trim();
                String receivingTel = mPhoneNumber.getText().toString().trim();
                if(isEmpty(receivingName,receivingTel)) {
                    ToastUtils.showToast(this,"姓名或手机号不能为空");
                    return;
                }
                // Runs after the empty check, so the pattern only ever sees a non-empty, trimmed
                // number.
                if(!isChinaPhoneLegal(receivingTel)){
                    ToastUtils.showToast(this,"请输入正确的手机号");
                    return;
                }
                // The dialog stays up until mHandler receives SUCCESS, FAILED, WECHAT_PAY_FAILED
                // or SELECT_PAY, or until submitOrder finds no network.
                mDialog.show();
                submitOrder();
                break;
            case R.id.addresss1:
                // The picked area is written into mAddress1, which is later joined with the
                // free-text mAddress2 when the order is sent.
                final SelectAreaDialog dialog = new SelectAreaDialog(this);
                dialog.setClicklistener(new SelectAreaDialog.ClickListenerInterface() {

                    @Override
                    public void doConfirm(String result) {
                        mAddress1.setText(result);
                        dialog.dismiss();
                    }

                    @Override
                    public void doCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }


    /**
     * Handed to WeChatPay in appUnionpay; success opens order list index 2, while an error and a
     * cancel both open index 1.
     */
    private PayResultListener mPayResultListener=new PayResultListener() {
        @Override
        public void onResult(String result) {
            ToastUtils.showToast(OrderInfoActivity.this,"支付成功");
            openOrderList(2);
        }

        @Override
        public void onError(String err) {
            ToastUtils.showToast(OrderInfoActivity.this,"支付失败");
            openOrderList(1);
        }

        @Override
        public void onCancel() {
            ToastUtils.showToast(OrderInfoActivity.this,"取消支付");
            openOrderList(1);
        }
    };

    /**
     * Builds the Alipay request: order info, its signature URL-encoded as UTF-8, then the sign
     * type, in the form orderInfo&sign="..."&signType. If encoding throws, the unencoded signature
     * is used.
     */
    private void toAliPay(String subject,String body,String price,String orderNo) {
        String orderInfo = AliUtils.getOrderInfo(subject,body,price,orderNo);
        String sign = AliUtils.sign(orderInfo);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String payInfo = orderInfo+"&sign=\""+sign+"\"&"+AliUtils.getSignType();
        pay(payInfo);
    }

    /**
     * PayTask.pay blocks until the Alipay flow returns, so it runs on a new thread and only the
     * result string is passed back through mHandler as ALI_PAY_RESULT.
     */
    private void pay(final String orderInfo){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderInfoActivity.this);
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = ALI_PAY_RESULT;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Sends the order to COMMIT_ORDER_URL; a reply whose success flag is true posts SELECT_PAY
     * with the order number from the data field, and any other reply, a parse error or a request
     * failure posts FAILED.
     */
    private void submitOrder(){
        if(!Utils.isNetworkAvailable(this)){
            ToastUtils.showToast(this, getString(R.string.network_not_available));
            dismissDialog();
            return;
        }
        RequestParams params = new RequestParams();

        String seatId=getIntent().getStringExtra("seatId");
        if(!TextUtils.isEmpty(seatId)){
            params.put("seatId", seatId);
        }

        String lineId=getIntent().getStringExtra("lineId");
        if(!TextUtils.isEmpty(lineId)){
            params.put("lineId",lineId);
        }

        params.put("num", getIntent().getStringExtra("count"));
        params.put("wayType", wayType+"");
        // The address is sent only for express delivery, as area and detail joined by a dash, e.g.
        // "District A" and "Room 5" become "District A-Room 5".
        if(mAddressLayout.getVisibility()==View.VISIBLE) {
            params.put("receivingAddress", mAddress1.getText().toString().trim() + "-" + mAddress2.getText().toString().trim());
        }
        params.put("receivingName", mBuyerName.getText().toString().trim());
        params.put("receivingTel", mPhoneNumber.getText().toString().trim());
        params.put("usertoken", SharedPreferencesUtil.readToken(this));

        // Each buyer becomes an object with buyName and idCard at the same index, and the whole
        // array is sent as a single jsonStr string.
        ArrayList<BuyerInfo> buyerInfos=getIntent().getParcelableArrayListExtra("buyerInfos");
        JSONArray array=new JSONArray();
        for (int i=0;i<buyerInfos.size();i++){
            JSONObject buyer=new JSONObject();
            BuyerInfo info=buyerInfos.get(i);
            try {
                buyer.put("buyName",info.getName());
                buyer.put("idCard",info.getCode());
                array.put(i,buyer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("jsonStr",array.toString());
        // Params carry the user token and ID numbers, so only the URL is logged
        DeBug.i(AsyncHttpRequestUtils.COMMIT_ORDER_URL);
        AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.COMMIT_ORDER_URL, params, new AsycHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                DeBug.i("result = " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // getBoolean and getString throw JSONException when the key is missing, so a
                    // reply without success or data also falls into FAILED.
                    if(json.getBoolean("success")) {
                        String orderNo = json.getString("data");
                        Message msg = new Message();
                        msg.what = SELECT_PAY;
                        msg.obj = orderNo;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(FAILED);
                    }
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(FAILED);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(Throwable throwable, String s) {
                mHandler.sendEmptyMessage(FAILED);
            }
        });
    }

    /**
     * Safe to call when the dialog was never shown or is already closed, which happens because
     * several message codes call it.
     */
    private void dismissDialog(){
        if(mDialog!=null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    /**
     * Requests a WeChat prepay id for the order from APP_UNIONPAY_URL, titled "team1VSteam2" and
     * priced from the displayed payable amount; the id is read from the reply's msg field and
     * passed to WeChatPay.
     */
    private void appUnionpay(String orderNo){
        if(!Utils.isNetworkAvailable(this)){
            ToastUtils.showToast(this, getString(R.string.network_not_available));
            dismissDialog();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("orderNo", orderNo);
        params.put("payTitle", mTeam1.getText().toString().trim()+"VS"+mTeam2.getText().toString().trim());
        // Removes the RMB prefix from the shown amount, e.g. "¥ 120" becomes "120".
        params.put("money", mPayMoney.getText().toString().trim().replace(RMB, ""));
        AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.APP_UNIONPAY_URL, params, new AsycHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                DeBug.e(result);
                try {
                    JSONObject json = new JSONObject(result);
                    if(json.getBoolean("success")) {
                        String prepayId = json.getString("msg");
                        WeChatPay weChatPay = new WeChatPay(OrderInfoActivity.this);
                        weChatPay.addResultListener(mPayResultListener);
                        weChatPay.pay(prepayId);
                        // SUCCESS only closes the dialog; the payment outcome arrives later
                        // through mPayResultListener.
                        mHandler.sendEmptyMessage(SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(WECHAT_PAY_FAILED);
                    }
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(WECHAT_PAY_FAILED);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(Throwable throwable, String s) {
                mHandler.sendEmptyMessage(WECHAT_PAY_FAILED);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Opens the order list at the given index, marks this screen RESULT_OK for its caller and
     * finishes it, so back does not return to a paid or abandoned checkout.
     */
    private void openOrderList(int index){
        Intent intent=new Intent(this,OrderListActivity.class);
        intent.putExtra("index",index);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Holds the order number from the SELECT_PAY message so the choice made in the popup is paid
     * against that order.
     */
    private class PaymentListener implements SelectPayPopup.OnPaymentListener{

        String orderNo;

        public PaymentListener(String num) {
            orderNo=num;
        }

        @Override
        public void onPayment(int payment) {
            switch (payment) {
                case SelectPayPopup.ALI:
                    // Alipay gets the raw money extra, not the displayed text, so no RMB prefix
                    // needs stripping here.
                    String price = String.valueOf(getIntent().getStringExtra("money"));
                    String body = "票务支付-" + mTeam1.getText().toString().trim()+"VS"+mTeam2.getText().toString().trim();
                    String subject = "票务支付-" + mTeam1.getText().toString().trim()+"VS"+mTeam2.getText().toString().trim();
                    toAliPay(subject, body, price, orderNo);
                    break;
                case SelectPayPopup.WECHAT:
                    appUnionpay(orderNo);
                    break;
            }
        }
    }

    /**
     * True when either value is null or empty, so a single filled field is not enough.
     */
    private boolean isEmpty(String value1,String value2){
        if(TextUtils.isEmpty(value1)||TextUtils.isEmpty(value2)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Switching mode updates both wayType and the address block's visibility, which the pay button
     * check and submitOrder both read.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.express:
                wayType=1;
                mAddressLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.pick_up:
                wayType=2;
                mAddressLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Accepts exactly 11 digits: a listed three-digit prefix followed by eight digits, e.g.
     * "13812345678" matches through 138, while "15412345678" fails because 154 is excluded from
     * the 15 range.
     */
    public static boolean isChinaPhoneLegal(String phone) {
        String regExp = "^((13[0-9])|(15[0-35-9])|(16[0-9])|(18[0-9])|(17[0-8])|(19[0-9])|(147))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phone);
        return m.matches();
    }
}
