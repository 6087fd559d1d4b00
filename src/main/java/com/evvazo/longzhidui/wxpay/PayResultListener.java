/*
 * Callbacks for a WeChat payment's result, error message or cancellation.
 */
package com.evvazo.longzhidui.wxpay;

/**
 * 微信支付结果
 */
public interface PayResultListener {

	void onResult(String result);

	void onError(String err);

	void onCancel();
}
