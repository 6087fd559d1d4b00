// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the real SDK cannot be had here).
// Only the members the app calls. It reaches no payment service and answers unpaid: by default
// resultStatus 6001 (the user cancelled). The app's tests (package com.evvazo.longzhidui) set the
// package-private resultStatus by reflection to another code (9000 paid, 8000 pending, 4000 failed).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/**
	 * Answers in the SDK's form: resultStatus={...};memo={...};result={...}
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = resultStatus;
		String memo;
		String result = "";
		if (orderInfo == null || !orderInfo.contains("&sign=\"")) {
			status = "4000";
		}
		if ("9000".equals(status)) {
			memo = "";
			result = orderInfo + "&success=\"true\"";
		} else if ("8000".equals(status)) {
			memo = "正在处理中";
		} else if ("6001".equals(status)) {
			memo = "用户中途取消";
		} else {
			memo = "订单支付失败";
		}
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
