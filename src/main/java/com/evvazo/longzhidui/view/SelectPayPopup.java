/*
 * Bottom-anchored popup that lets the user pick a payment method and reports the choice as ALI,
 * WECHAT or CANCEL through one OnPaymentListener. The constructor inflates the content and wires a
 * click handler on the three items; each click notifies the listener, then dismisses the popup.
 * show dims the host Activity window to 0.7 alpha, and the popup's own dismiss callback restores
 * it to 1, so the dimming is undone however the popup closes.
 */
package com.evvazo.longzhidui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvazo.longzhidui.R;

/**
 * @ClassName: SelectPayPopup
 *
 */
public class SelectPayPopup extends PopupWindow implements
		PopupWindow.OnDismissListener {
	public static final int ALI = 1;
	public static final int WECHAT = 2;
	public static final int CANCEL = 3;
	private OnPaymentListener mPaymentListener;
	private TextView mWeChatPay;
	private TextView mAliPay;
	private Button mCancel;
	private Context mContext;

	public interface OnPaymentListener {
		void onPayment(int payment);
	}

	/**
	 * @param context
	 */
	public SelectPayPopup(Context context) {
		mContext = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
    	setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(LayoutInflater.from(mContext).inflate(
				R.layout.select_pay_popupwindow, null));
		setAnimationStyle(R.style.popwindow_anim_style);
		initUI();
		// Registered on itself so onDismiss runs on every close, whether from a click below or any
		// other dismissal.
		setOnDismissListener(this);
	}

	/**
	 * @param listener
	 */
	public void setOnPaymentListener(OnPaymentListener listener) {
		mPaymentListener = listener;
	}

	private void initUI() {
		mWeChatPay = (TextView) getContentView()
				.findViewById(R.id.wechatpay_item);
		mAliPay = (TextView) getContentView().findViewById(R.id.alipay_item);
		mCancel = (Button) getContentView().findViewById(R.id.btn_cancel);
		// 设置按钮监听
		mCancel.setOnClickListener(new clickListener());
		mWeChatPay.setOnClickListener(new clickListener());
		mAliPay.setOnClickListener(new clickListener());
	}

	private class clickListener implements View.OnClickListener {

		public void onClick(View v) {
			// Stays 0 if the clicked view matches none of the three ids.
			int payment = 0;
			switch (v.getId()) {
			case R.id.btn_cancel:
				payment = CANCEL;
				break;
			case R.id.wechatpay_item:
				payment = WECHAT;
				break;
			case R.id.alipay_item:
				payment = ALI;
				break;
			}
			// The listener runs before dismiss, so the window is still dimmed during the callback.
			if (mPaymentListener != null) {
				mPaymentListener.onPayment(payment);
			}
			SelectPayPopup.this.dismiss();
		}
	}

	// 显示popupWindow
	public void show(View parent) {
		// 设置layout在PopupWindow中显示的位置
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// 这里是位置显示方式,在屏幕的底部
		// 设置背景透明度,总共0.0-1.0,数值越小,越透明
		this.backgroundAlpha(0.7f);
	}

	// 设置屏幕背景透明效果
	public void backgroundAlpha(float bgAlpha) {

		// Requires the constructor's context to be an Activity; any other Context fails this cast.
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	/**
	 * 监听消失
	 */
	public void onDismiss() {
		backgroundAlpha(1f);
	}
}
