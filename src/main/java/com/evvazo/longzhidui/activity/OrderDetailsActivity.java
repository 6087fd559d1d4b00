/*
 * Shows one ticket order fetched from the server by the id passed in the launching intent, and
 * lets the user pay for it or cancel or delete it. Network callbacks and the Alipay worker thread
 * do not update views themselves; they post numbered messages to mHandler, which closes the
 * matching progress dialog and updates the screen. getData fills mOrder before SUCCESS triggers
 * setData. Both payment paths and the cancel flow read mOrder or the views setData filled, so they
 * depend on the order having loaded. Payment and cancel outcomes mostly end by opening
 * OrderListActivity with an index extra and finishing this screen.
 */
package com.evvazo.longzhidui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.alipay.AliUtils;
import com.evvazo.longzhidui.alipay.PayResult;
import com.evvazo.longzhidui.bean.BuyerInfo;
import com.evvazo.longzhidui.bean.GameList;
import com.evvazo.longzhidui.bean.Order;
import com.evvazo.longzhidui.bean.OrderDetails;
import com.evvazo.longzhidui.qrcode.Encoder;
import com.evvazo.longzhidui.utils.AsycHttpCallBack;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.DeBug;
import com.evvazo.longzhidui.utils.SharedPreferencesUtil;
import com.evvazo.longzhidui.utils.ToastUtils;
import com.evvazo.longzhidui.utils.Utils;
import com.evvazo.longzhidui.view.SelectPayPopup;
import com.evvazo.longzhidui.wxpay.PayResultListener;
import com.evvazo.longzhidui.wxpay.WeChatPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends Activity implements View.OnClickListener {
	private Button mCancelButton;
	private Order mOrder;
	private TextView mPhoneNumber;
	private TextView mGameTime;
	private TextView mLeague;
	private TextView mVsTeam;
	private TextView mLocation;
	private TextView mRoute;
	private TextView mSeat;
	private TextView mCount;
	private TextView mCreateTime;
	private TextView mContacts;
	private TextView mOrderId;
	private TextView mTotalMoney;
	private TextView mOrderState;
	private ImageView mBack;
	private ImageView mQrcode;
	private Encoder mEncoder;
	private LinearLayout mMenberLayout;
	private ProgressDialog mDialog;
	private ProgressDialog mCancelDialog;
	private ProgressDialog mPayDialog;
	private String id;
	private View mSeatLayout;
	private View mRouteLayout;
	private EncodeTask mEncodeTask;
	private Button mPayButton;
	private View mPayLayout;
	/**
	 * Message codes for mHandler, numbered 1 through 6 in declaration order; chaining each one off
	 * the previous keeps them distinct.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = SUCCESS + 1;
	private static final int PAY_FAILED = FAILED + 1;
	private static final int CANCEL_SUCCESS = PAY_FAILED + 1;
	private static final int CANCEL_FAILED = CANCEL_SUCCESS + 1;
	private static final int ALI_PAY_RESULT = CANCEL_FAILED + 1;

	/**
	 * Created on the main thread while the activity is constructed, so every message is handled
	 * there, including those sent from HTTP callbacks and the Alipay thread, and views and dialogs
	 * can be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				// SUCCESS is posted only after handlerData has stored mOrder, so setData can read
				// it.
				mDialog.dismiss();
				setData();
				break;

			case FAILED:
				mDialog.dismiss();
				ToastUtils.showToast(OrderDetailsActivity.this, "请求数据失败");
				break;

			case PAY_FAILED:
				// PAY_FAILED comes only from the WeChat prepay request; msg.obj carries the text
				// to show, either the server's msg or a generic failure text.
				dismissDialog();
				String errorMsg = (String) msg.obj;
				ToastUtils.showToast(OrderDetailsActivity.this, errorMsg);
				break;

			case CANCEL_SUCCESS:
				// mCancelDialog is created only when the user confirms the prompt, which always
				// comes before cancelOrder, so it exists here. The toast reuses the button label,
				// so it reads as cancel or delete success depending on the order state.
				mCancelDialog.dismiss();
				ToastUtils.showToast(OrderDetailsActivity.this, mCancelButton
						.getText().toString().trim() + "成功");
				openOrderList(0);
				break;

			case CANCEL_FAILED:
				mCancelDialog.dismiss();
				ToastUtils.showToast(OrderDetailsActivity.this, mCancelButton
						.getText().toString().trim() + "失败");
				break;

			case ALI_PAY_RESULT:
				// msg.obj is the raw result string returned by PayTask.pay on the worker thread
				// started in pay.
				PayResult payResult = new PayResult((String) msg.obj);

				Log.i("xie", payResult.toString());

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(OrderDetailsActivity.this,
							getString(R.string.pay_success), Toast.LENGTH_SHORT)
							.show();
					openOrderList(2);
				} else {
					// "8000" 为支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(OrderDetailsActivity.this,
								getString(R.string.pay_ing),
								Toast.LENGTH_SHORT).show();
						openOrderList(2);
						// 如果是6001 用户中途取消支付操作
					} else if (TextUtils.equals(resultStatus, "6001")) {
						// A user cancel only shows a toast and keeps this screen open so the user
						// can pay again, while failed and unrecognised results leave for the order
						// list with index 0.
						Toast.makeText(OrderDetailsActivity.this,
								getString(R.string.pay_cancel),
								Toast.LENGTH_SHORT).show();
						// 4000订单支付失败
					} else if (TextUtils.equals(resultStatus, "4000")) {
						Toast.makeText(OrderDetailsActivity.this,
								getString(R.string.pay_fail),
								Toast.LENGTH_SHORT).show();
						openOrderList(0);
					} else {
						// 其他值按网络或系统错误处理
						Toast.makeText(OrderDetailsActivity.this,
								getString(R.string.network_connect_error),
								Toast.LENGTH_SHORT).show();
						openOrderList(0);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Receives the method chosen in the SelectPayPopup that the pay button opens.
	 */
	private class PaymentListener implements SelectPayPopup.OnPaymentListener {

		@Override
		public void onPayment(int payment) {
			switch (payment) {
			case SelectPayPopup.ALI:
				// The order number is read back from the view that setData filled with
				// mOrder.orderNo. The same match title goes in as both subject and body, e.g.
				// 票务支付-AVSB for teams A and B.
				String orderId = mOrderId.getText().toString().trim();
				String money = String.valueOf(mOrder.totalAmount);
				String payTitle = "票务支付-" + mOrder.match.mainTeamTitle + "VS"
						+ mOrder.match.guestTeamTitle;
				toAliPay(
						"票务支付-" + mOrder.match.mainTeamTitle + "VS"
								+ mOrder.match.guestTeamTitle, payTitle, money,
						orderId);
				break;
			case SelectPayPopup.WECHAT:
				// The dialog is shown before the request and is closed by dismissDialog on a
				// failure, or by onStop.
				mPayDialog.show();
				appUnionpay();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Outcomes of the WeChat payment started in appUnionpay: success opens the order list with
	 * index 2 and an error with index 1, while a cancel only shows a toast and stays here.
	 */
	private PayResultListener mPayResultListener = new PayResultListener() {

		@Override
		public void onResult(String result) {
			ToastUtils.showToast(OrderDetailsActivity.this, "支付成功");
			openOrderList(2);
		}

		@Override
		public void onError(String err) {
			ToastUtils.showToast(OrderDetailsActivity.this, "支付失败");
			openOrderList(1);
		}

		@Override
		public void onCancel() {
			ToastUtils.showToast(OrderDetailsActivity.this, "取消支付");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up before listeners are attached. mDialog is shown before getData
		// because each getData outcome dismisses it. The encoder renders 500 by 500 bitmaps of
		// black code on the given background with padding 1.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		initView();
		mBack.setOnClickListener(this);
		mPayButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mEncoder = new Encoder.Builder().setBackgroundColor(0xffffff)
				.setCodeColor(0xff000000).setOutputBitmapPadding(1)
				.setOutputBitmapWidth(500).setOutputBitmapHeight(500).build();
		mEncodeTask = new EncodeTask();
		// Order id sent with both the detail request and the cancel request; it is null if the
		// intent lacks the extra.
		id = getIntent().getStringExtra("id");
		mPayDialog = new ProgressDialog(this);
		mDialog = new ProgressDialog(this);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(getString(R.string.getting_data));
		mPayDialog.setMessage("正在跳转到微信支付...");
		mDialog.show();
		getData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the WeChat progress dialog once this screen is no longer visible, so it is not
		// still showing when the user comes back.
		if (null != mPayDialog && mPayDialog.isShowing()) {
			mPayDialog.dismiss();
		}
	}

	private void initView() {
		mMenberLayout = (LinearLayout) findViewById(R.id.menber);
		mTotalMoney = (TextView) findViewById(R.id.total_money);
		mBack = (ImageView) findViewById(R.id.back);
		mOrderState = (TextView) findViewById(R.id.state);
		mOrderId = (TextView) findViewById(R.id.order_id);
		mCreateTime = (TextView) findViewById(R.id.create_time);
		mContacts = (TextView) findViewById(R.id.contacts);
		mPhoneNumber = (TextView) findViewById(R.id.phone_number);
		mCount = (TextView) findViewById(R.id.count);
		mVsTeam = (TextView) findViewById(R.id.vs_team);
		mLocation = (TextView) findViewById(R.id.location);
		mGameTime = (TextView) findViewById(R.id.game_time);
		mLeague = (TextView) findViewById(R.id.league);
		mRoute = (TextView) findViewById(R.id.route);
		mSeat = (TextView) findViewById(R.id.seat);
		mPayButton = (Button) findViewById(R.id.pay_button);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mPayLayout = findViewById(R.id.button_layout);
		mQrcode = (ImageView) findViewById(R.id.qrcode);
		mRouteLayout = findViewById(R.id.route_layout);
		mSeatLayout = findViewById(R.id.seat_layout);
	}

	/**
	 * Renders the order number into a QR bitmap off the main thread and shows it in mQrcode when
	 * done.
	 */
	private class EncodeTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			return mEncoder.encode(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			mQrcode.setImageBitmap(bitmap);
		}

	}

	private void setData() {
		// Starts QR encoding first so it runs while the rest of the screen is filled in.
		mEncodeTask.execute(mOrder.orderNo);
		setSpanString("总价：¥ " + mOrder.totalAmount, mTotalMoney);
		// Order states 1 to 4 set the labels and the pay button. State 1 (unpaid) shows the pay
		// row with a clickable button, states 2 and 3 hide the row, and state 4 shows it with a
		// disabled button. Any other state leaves the layout as inflated. States 2 to 4 relabel
		// the cancel button as delete, and that label drives the confirm text and the result
		// toasts.
		switch (mOrder.state) {
		case 1:
			mPayLayout.setVisibility(View.VISIBLE);
			mCancelButton.setText("取消订单");
			mPayButton.setText("立即付款");
			mPayButton.setClickable(true);
			mPayButton.setBackgroundResource(R.drawable.bg_order_state_button);
			mOrderState.setText("未付款");
			break;
		case 2:
			mOrderState.setText("已付款");
			mPayButton.setText("已付款");
			mPayButton.setClickable(false);
			mCancelButton.setText("删除订单");
			mPayButton.setBackgroundColor(Color.parseColor("#BFBFBF"));
			mPayLayout.setVisibility(View.GONE);
			break;
		case 3:
			mPayButton.setText("已付款");
			mOrderState.setText("已发货");
			mPayButton.setClickable(false);
			mCancelButton.setText("删除订单");
			mPayButton.setBackgroundColor(Color.parseColor("#BFBFBF"));
			mPayLayout.setVisibility(View.GONE);
			break;
		case 4:
			mOrderState.setText("已换票");
			mPayButton.setText("已换票");
			mPayButton.setBackgroundColor(Color.parseColor("#757575"));
			mPayButton.setClickable(false);
			mCancelButton.setText("删除订单");
			mPayLayout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		// Appends one row per ticket holder to the member layout; an empty list adds none.
		List<BuyerInfo> buyers = mOrder.peopleList;
		for (int i = 0; i < buyers.size(); i++) {
			addMenber(buyers.get(i));
		}
		mOrderId.setText(mOrder.orderNo);
		mCreateTime.setText(mOrder.createDateStr);
		mContacts.setText(mOrder.receivingName);
		mPhoneNumber.setText(mOrder.receivingTel);
		mCount.setText(mOrder.num + "张");
		GameList.Game match = mOrder.match;
		mVsTeam.setText(match.mainTeamTitle + " VS " + match.guestTeamTitle);
		mLeague.setText(match.title);
		mGameTime.setText(match.matchTime);
		// Address parts are joined province first, with no separators.
		mLocation.setText(match.province + match.city + match.area
				+ match.address);
		// Route and seat rows appear only when both the object and its title are present;
		// otherwise the whole row is hidden.
		if (null != mOrder.line && null != mOrder.line.title) {
			mRouteLayout.setVisibility(View.VISIBLE);
			mRoute.setText(mOrder.line.title);
		} else {
			mRouteLayout.setVisibility(View.GONE);
		}
		if (null != mOrder.seat && null != mOrder.seat.title) {
			mSeatLayout.setVisibility(View.VISIBLE);
			mSeat.setText(mOrder.seat.title);
		} else {
			mSeatLayout.setVisibility(View.GONE);
		}
	}

	private void getData() {
		// Offline, only a toast is shown and the loading dialog is closed, so mOrder stays unset
		// and the details stay empty.
		if (!Utils.isNetworkAvailable(this)) {
			ToastUtils
					.showToast(this, getString(R.string.network_not_available));
			mDialog.dismiss();
		} else {
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("usertoken", SharedPreferencesUtil.readToken(this));
			DeBug.i("id = " + id);
			AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.ORDER_DETAIL_URL, params,
					new AsycHttpCallBack() {

						@Override
						public void onSuccess(String result) {
							DeBug.i("OrderDetailsActivity result = " + result);
							// Parsing happens in the callback; handlerData then signals mHandler.
							handlerData(result);
						}

						@Override
						public void onFail(Throwable throwable, String errorMsg) {
							mHandler.sendEmptyMessage(FAILED);
						}
					});
		}

	}

	/**
	 * Posts the same id and token to the cancel URL. The JSON success flag picks CANCEL_SUCCESS or
	 * CANCEL_FAILED, and malformed JSON or a transport failure also counts as failure.
	 */
	private void cancelOrder() {
		if (!Utils.isNetworkAvailable(this)) {
			ToastUtils
					.showToast(this, getString(R.string.network_not_available));
			// mCancelDialog was just shown by the confirm handler, so it must be closed here when
			// the request is skipped.
			mCancelDialog.dismiss();
		} else {
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("usertoken", SharedPreferencesUtil.readToken(this));
			DeBug.i("id = " + id);
			AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.CANCEL_ORDER_URL, params,
					new AsycHttpCallBack() {

						@Override
						public void onSuccess(String result) {
							DeBug.i("result = " + result);
							try {
								JSONObject json = new JSONObject(result);
								if (json.getBoolean("success")) {
									mHandler.sendEmptyMessage(CANCEL_SUCCESS);
								} else {
									mHandler.sendEmptyMessage(CANCEL_FAILED);
								}
							} catch (JSONException e) {
								mHandler.sendEmptyMessage(CANCEL_FAILED);
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(Throwable throwable, String errorMsg) {
							mHandler.sendEmptyMessage(CANCEL_FAILED);
						}
					});
		}
	}

	/**
	 * Gson maps the whole response onto OrderDetails. mOrder is assigned before SUCCESS is posted
	 * so that setData sees it, while an unsuccessful response posts FAILED and leaves mOrder as it
	 * was.
	 */
	private void handlerData(String result) {
		Gson gson = new Gson();
		OrderDetails orderDetails = gson.fromJson(result, OrderDetails.class);
		if (orderDetails.getSuccess()) {
			mOrder = orderDetails.getData();
			mHandler.sendEmptyMessage(SUCCESS);
		} else {
			mHandler.sendEmptyMessage(FAILED);
		}
	}

	/**
	 * Builds one full-width gray row per buyer, 16 sp with a 4 pixel bottom margin; name A and
	 * code 123 become A  123, with two spaces.
	 */
	private void addMenber(BuyerInfo buyer) {
		TextView menber = new TextView(this);
		menber.setTextColor(Color.parseColor("#9A9A9A"));
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 4);
		menber.setLayoutParams(params);
		menber.setGravity(Gravity.CENTER_VERTICAL);
		menber.setTextSize(16);
		menber.setText(buyer.getName() + "  " + buyer.getCode());
		mMenberLayout.addView(menber);
	}

	/**
	 * Colors the first three characters dark gray and the rest red; for 总价：¥ 12.5 the label 总价： is
	 * dark and ¥ 12.5 is red. The string must be at least three characters long.
	 */
	private void setSpanString(String str, TextView tv) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// 设置标签颜色
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0,
				3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置金额颜色
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3333")), 3,
				str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv.setText(style);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		
		case R.id.pay_button:
			// The popup is anchored to the window's decor view and reports the chosen method to
			// PaymentListener.
			SelectPayPopup pop = new SelectPayPopup(this);
			pop.setOnPaymentListener(new PaymentListener());
			pop.show(getWindow().getDecorView());
			break;

		case R.id.cancel_button:
			// Confirming shows a new progress dialog and starts cancelOrder, while the negative
			// button just closes the prompt. One flow serves both cancel and delete; only the
			// button label differs.
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create();
			alertDialog.setTitle("提示");
			alertDialog.setMessage("是否确定" + mCancelButton.getText().toString().trim());
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mCancelDialog = new ProgressDialog(
									OrderDetailsActivity.this);
							mCancelDialog.setMessage("正在取消订单...");
							mCancelDialog.show();
							cancelOrder();
						}
					});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});

			alertDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Closes the WeChat progress dialog only if it exists and is showing, so any failure path can
	 * call it.
	 */
	private void dismissDialog() {
		if (null != mPayDialog && mPayDialog.isShowing()) {
			mPayDialog.dismiss();
		}
	}

	/**
	 * Asks the server for a WeChat prepay id, sending the order number, total and match title. On
	 * success the server's msg field holds the prepay id and WeChatPay takes over, reporting to
	 * mPayResultListener. Otherwise msg is shown only when errorCode is present, and a generic
	 * failure text is shown if not.
	 */
	private void appUnionpay() {
		if (!Utils.isNetworkAvailable(this)) {
			ToastUtils
					.showToast(this, getString(R.string.network_not_available));
			dismissDialog();
		} else {
			RequestParams params = new RequestParams();
			params.put("orderNo", mOrder.orderNo);
			params.put("money", String.valueOf(mOrder.totalAmount));
			params.put("payTitle", "票务支付-" + mOrder.match.mainTeamTitle + "VS"
					+ mOrder.match.guestTeamTitle);
			DeBug.i("OrderDetailsActivity appUnionpay params = "
					+ params.toString());
			AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.APP_UNIONPAY_URL, params,
					new AsycHttpCallBack() {

						@Override
						public void onSuccess(String result) {
							DeBug.i("pay result = " + result);
							try {
								JSONObject json = new JSONObject(result);
								if (json.getBoolean("success")) {
									String prepayId = json.getString("msg");
									WeChatPay weChatPay = new WeChatPay(
											OrderDetailsActivity.this);
									weChatPay
											.addResultListener(mPayResultListener);
									weChatPay.pay(prepayId);
								} else {
									String errorMsg;
									if (json.has("errorCode")) {
										errorMsg = json.getString("msg");
									} else {
										errorMsg = "支付失败";
									}
									Message msg = Message.obtain();
									msg.what = PAY_FAILED;
									msg.obj = errorMsg;
									mHandler.sendMessage(msg);
								}
							} catch (JSONException e) {
								Message msg = Message.obtain();
								msg.what = PAY_FAILED;
								msg.obj = "支付失败";
								mHandler.sendMessage(msg);
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(Throwable throwable, String errorMsg) {
							// A transport failure shows the library's error text and closes the
							// dialog here, without going through mHandler.
							ToastUtils.showToast(OrderDetailsActivity.this,
									errorMsg);
							dismissDialog();
						}
					});
		}
	}
	
	/**
	 * Opens the order list with the given index extra and finishes this screen, so going back does
	 * not return to this order.
	 */
	private void openOrderList(int index){
		Intent intent = new Intent(this,OrderListActivity.class);
		intent.putExtra("index", index);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Builds the Alipay order string from subject, body, price and order number, signs it, then
	 * appends the URL-encoded signature in quotes followed by the sign type. If encoding fails,
	 * the raw signature is used.
	 */
	private void toAliPay(String subject , String body ,String price , String orderNo){
		String orderInfo = AliUtils.getOrderInfo(subject, body, price , orderNo);
		String sign = AliUtils.sign(orderInfo);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ AliUtils.getSignType();
		
		pay(payInfo);
	}
	
	/**
	 * PayTask.pay blocks until the payment finishes, so it runs on a new thread and passes its
	 * result string to mHandler as ALI_PAY_RESULT.
	 */
	private void pay(final String orderInfo){
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(OrderDetailsActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo,true);

				Message msg = new Message();
				msg.what = ALI_PAY_RESULT;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
