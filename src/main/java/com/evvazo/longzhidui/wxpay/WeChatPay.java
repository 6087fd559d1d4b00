/*
 * Starts a WeChat payment for a prepay ID from the server: it builds a PayReq with the app and
 * merchant IDs, a random nonce and a timestamp in seconds, signs it with MD5 and hands it to the
 * WeChat app. Only failures found here reach the listeners, through onError; this class never
 * calls onResult or onCancel.
 */
package com.evvazo.longzhidui.wxpay;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 用服务器给的预支付单号调起微信支付
 */
public class WeChatPay {

	/**
	 * 本构建没有真实的微信商户：应用号、商户号与签名用的 API 密钥都是为本构建自拟的占位
	 */
	public static final String APP_ID = "wx0000000000000000";
	private static final String PARTNER_ID = "1900000000";
	private static final String API_KEY = "longzhiduibuildplaceholderkey000";

	private IWXAPI mApi;
	/**
	 * Every registered listener receives each error, in the order added.
	 */
	private List<PayResultListener> mListeners = new ArrayList<PayResultListener>();

	public WeChatPay(Context context) {
		mApi = WXAPIFactory.createWXAPI(context, APP_ID);
		mApi.registerApp(APP_ID);
	}

	public void addResultListener(PayResultListener listener) {
		mListeners.add(listener);
	}

	public void pay(String prepayId) {
		// When WeChat is not installed the error is reported and no request is built.
		if (!mApi.isWXAppInstalled()) {
			notifyError("未安装微信");
			return;
		}
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		// A UUID without its dashes gives a 32-character hex nonce.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// Unix time in whole seconds.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// 参数按名字的字母序拼接，末尾加 key，MD5 后转大写
		String content = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + API_KEY;
		req.sign = md5(content).toUpperCase();
		// sendReq only reports whether the request was handed to WeChat; a false return becomes an
		// error.
		if (!mApi.sendReq(req)) {
			notifyError("调起微信支付失败");
		}
	}

	private void notifyError(String err) {
		for (PayResultListener listener : mListeners) {
			listener.onError(err);
		}
	}

	private static String md5(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Two hex digits per byte give a 32-character lowercase digest, which pay
				// uppercases.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
