/*
 * Checks a ticket order by its number and shows the outcome. onCreate reads the "orderNo" extra
 * and posts it, with the stored user token, to CHECK_TICKET_URL while a progress dialog is shown;
 * with no network, a toast is shown and the screen keeps its layout defaults. The response is
 * parsed into OrderDetails. On success its order is stored in mOrder and SUCCESS is sent to
 * mHandler, which shows the info block and fills it through setData. Otherwise FAILED swaps in the
 * failure icon and text and hides the info block. Both outcomes stamp the current time as the scan
 * time.
 */
package com.evvazo.longzhidui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.bean.Order;
import com.evvazo.longzhidui.bean.OrderDetails;
import com.evvazo.longzhidui.utils.AsycHttpCallBack;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.DeBug;
import com.evvazo.longzhidui.utils.SharedPreferencesUtil;
import com.evvazo.longzhidui.utils.ToastUtils;
import com.evvazo.longzhidui.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScanResultActivity extends Activity {

	private ImageView mBack;

	private ProgressDialog mDialog;

	private TextView mResultText;
	private ImageView mResultImg;
	private TextView mOrderNo;
	private TextView mCreateTime;
	private TextView mGameTime;
	private TextView mRoute;
	private TextView mCount;
	private TextView mGame;
	private TextView mSeat;
	private TextView mScanTime;
	private View mInfoLayout;
	private View mSeatLayout;
	private View mRouteLayout;

	/**
	 * Set only by handlerData on a successful response and read by setData, which runs after it
	 * through mHandler.
	 */
	private Order mOrder;

	private static final int SUCCESS = 1;

	private static final int FAILED = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_result);
		initView();
		getData(getIntent().getStringExtra("orderNo"));
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScanResultActivity.this.finish();
			}
		});
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.back);
		mInfoLayout = findViewById(R.id.info_layout);
		mResultImg = (ImageView) findViewById(R.id.result_img);
		mResultText = (TextView) findViewById(R.id.result_text);
		mScanTime = (TextView) findViewById(R.id.scan_time);
		mOrderNo = (TextView) findViewById(R.id.order_no);
		mCreateTime = (TextView) findViewById(R.id.create_time);
		mGame = (TextView) findViewById(R.id.game);
		mGameTime = (TextView) findViewById(R.id.game_time);
		mSeat = (TextView) findViewById(R.id.seat);
		mRoute = (TextView) findViewById(R.id.route);
		mCount = (TextView) findViewById(R.id.count);
		mRouteLayout = findViewById(R.id.route_layout);
		mSeatLayout = findViewById(R.id.seat_layout);

	}

	private void setData() {
		mResultImg.setImageResource(R.drawable.icon_scan_success);
		mResultText.setText(getString(R.string.scan_success));
		// The current time is turned into a string, parsed back in formatTime, and formatted with
		// the pattern from R.string.scan_time_format.
		mScanTime.setText(getString(R.string.scan_time_str) + formatTime(getString(R.string.scan_time_format), System.currentTimeMillis() + ""));
		mOrderNo.setText(mOrder.orderNo);
		// The route and seat rows are shown only when both the object and its title are present;
		// otherwise the row is hidden.
		if(mOrder.line != null && mOrder.line.title != null){
			mRouteLayout.setVisibility(View.VISIBLE);
			mRoute.setText(mOrder.line.title);
		}else{
			mRouteLayout.setVisibility(View.GONE);
		}
		if(mOrder.seat != null && mOrder.seat.title != null){
			mSeatLayout.setVisibility(View.VISIBLE);
			mSeat.setText(mOrder.seat.title);
		}else{
			mSeatLayout.setVisibility(View.GONE);
		}
		mGameTime.setText(mOrder.match.matchTime);
		mCreateTime.setText(mOrder.createDateStr);
		mGame.setText(mOrder.match.title + mOrder.match.mainTeamTitle + "VS" + mOrder.match.guestTeamTitle);
		// The ticket count is shown followed by a fixed suffix.
		mCount.setText(mOrder.num + "张");
	}

	/**
	 * timestamp must be decimal epoch milliseconds. format is a SimpleDateFormat pattern, applied
	 * in the default locale and time zone.
	 */
	private String formatTime(String format, String timestamp) {
		long time = Long.parseLong(timestamp);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		Date date = new Date(time);
		return simpleDateFormat.format(date);
	}

	private void getData(String orderNo) {
		if (!Utils.isNetworkAvailable(this)) {
			ToastUtils.showToast(this, getString(R.string.network_not_available));
		} else {
			mDialog = new ProgressDialog(this);
			mDialog.setMessage("正在处理...");
			mDialog.show();
			RequestParams params = new RequestParams();
			params.put("orderNo", orderNo);
			params.put("usertoken", SharedPreferencesUtil.readToken(this));
			// the user token is kept out of the log
			DeBug.i("orderNo = " + orderNo);
			AsyncHttpRequestUtils.asyncHttpPost(AsyncHttpRequestUtils.CHECK_TICKET_URL, params, new AsycHttpCallBack() {

				@Override
				public void onSuccess(String responseBody) {
					DeBug.i("ScanQrcodeActivity result = " + responseBody);
					// handlerData only posts to mHandler, so the views change later in
					// handleMessage; the dialog is dismissed right after the post.
					handlerData(responseBody);
					dismissDialog();

				}

				@Override
				public void onFail(Throwable error, String content) {
					// On failure only a toast is shown; the result image and text keep their
					// layout defaults, and the info block is not touched.
					ToastUtils.showToast(ScanResultActivity.this, "请求数据失败");
					dismissDialog();

				}
			});
		}
	}

	private void handlerData(String responseBody) {
		Gson gson = new Gson();
		OrderDetails orderDetails = gson.fromJson(responseBody, OrderDetails.class);
		// getSuccess decides the branch. On failure mOrder keeps its previous value, which is null
		// on this screen's first request.
		if (orderDetails.getSuccess()) {
			mOrder = orderDetails.getData();
			mHandler.sendEmptyMessage(SUCCESS);
		} else {
			mHandler.sendEmptyMessage(FAILED);
		}
	}

	/**
	 * Created on the main thread, so SUCCESS and FAILED are handled there whatever thread
	 * handlerData ran on.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				mInfoLayout.setVisibility(View.VISIBLE);
				setData();
				break;
			case FAILED:
				mResultImg.setImageResource(R.drawable.icon_scan_failed);
				mResultText.setText(getString(R.string.scan_failed));
				mScanTime.setText(getString(R.string.scan_time_str) + formatTime(getString(R.string.scan_time_format), System.currentTimeMillis() + ""));
				mInfoLayout.setVisibility(View.GONE);
				break;
			}

		}

	};

	/**
	 * Both network callbacks call this. The check covers a dialog that was never created or is
	 * already closed.
	 */
	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

}
