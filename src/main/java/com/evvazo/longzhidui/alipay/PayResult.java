/*
 * Splits the raw SDK answer into its resultStatus, memo and result values. An empty or null input
 * leaves all three null, and toString then prints them as "null".
 */
package com.evvazo.longzhidui.alipay;

import android.text.TextUtils;

/**
 * 支付宝 SDK 的回答：resultStatus={...};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
		result = getValue(rawResult, "result");
	}

	/**
	 * 取 key={...} 中花括号里的内容，值里可以有分号
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// A key matches only at the very start or right after a semicolon, that is, at a pair
		// boundary. For "resultStatus={s};memo={};result={a;b}", memo yields an empty string. For
		// result no closing "};" follows, so the code falls back to the last brace and yields
		// "a;b".
		int start = content.startsWith(prefix) ? 0 : content.indexOf(";" + prefix);
		if (start < 0) {
			return null;
		}
		start = content.indexOf(prefix, start) + prefix.length();
		int end = content.indexOf("};", start);
		if (end < 0) {
			end = content.lastIndexOf("}");
		}
		return end < start ? null : content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
