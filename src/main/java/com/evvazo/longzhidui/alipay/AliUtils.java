/*
 * Builds the quoted key=value order string and signs it with the RSA key held in this class. A
 * caller passes the exact string from getOrderInfo to sign and pairs the Base64 result with the
 * getSignType fragment. The signature matches only while that string stays byte-for-byte
 * unchanged. NOTIFY_URL is fixed from HEAD_URL when the class is initialized.
 */
package com.evvazo.longzhidui.alipay;

import android.util.Base64;

import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单串与签名
 */
public class AliUtils {

	/**
	 * 本构建没有真实的支付宝商户：商户号、收款账号与下面的 RSA 私钥（1024 位，PKCS#8，Base64）
	 * 都是为本构建自行生成的占位，不属于任何真实商户，不能用于真实支付。
	 */
	public static final String PARTNER = "2088000000000000";
	public static final String SELLER = "pay@longzhidui.example";
	public static final String RSA_PRIVATE = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgHUYyJCVBZtx5HMKLarjGCUHQiHRSKD45CxMjIdRicbLZKlBzhSnD5mWhs6n9iaiI1NFHckymVoMPuQU1dxoxG1ey7Ux+3Ajp9IsZAavlFz+s9M5Xl1m+3UixIHVpYZ3eUdA1T/b+B0aqAZ96jRcWIvb1MFt32KQXpU0UoOx+MT4eLegExhFmIACIGErDWDN6QNRfjfYrKLmUg5dZnDJfzUYvfZT11Hq/Lnu/dhWRDO2Su7j3pveYVCh19ouZcwdjYzAWjYj5P0Vr5X25wJFWd43ZWWrNG23IJQ0IT6oGPWn+xnuCIVqUKh5eqRr4R87zjDd/5LYj0VInbn7ecdU9sSDnQZYiZ7GmdKPm1tUNRHNEVA8+yFGLHi/piRUxOcqAxEJiEJsKDpk6kU0d+Hbs90btndyfwavwe4lTC1UsguutF6q6sFyJ5xZ2BGDOyT6qgKYNXmxkoglRt2iygC9BOK8bua53Jg6zrQ5gCmJ5aFiMN/NOeLe5QZ1hR4z+8kBwls/5phkJl0opSJRheVMFaCDSvRLtLEdXTq8IeVUv1jh3ismSgglGeq4AszDkL0dTu4MV0orv1T9q2TqwBIrqUYU8yEq5BIR7zM77dK59lF+S9hEVgWBuC6MGR3dE1H09COfOxWTsWlMCmkoX3ao+oWFedTu1RXHdkTT8ntF5i7KzZkEt+jKlmv/qpqD8FgLjtUiSlFqbMYOuDKj/fmLrVV3G5Kk3ABbQOxi5YZ7DGVQvPTYafyg0H9zO5gWioVPFSvzjg0PI5YWMy70uulmAcYXVN98MuB5l1fxc==";

	public static final String NOTIFY_URL = AsyncHttpRequestUtils.HEAD_URL + "/alipay/notify";

	/**
	 * 订单串：key="value" 用 & 连接
	 */
	public static String getOrderInfo(String subject, String body, String price, String orderNo) {
		// Keys always come in this fixed order and every value is wrapped in double quotes, so
		// subject "T" appears as &subject="T". Changing the order or the quoting changes the bytes
		// that get signed.
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + orderNo + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	/**
	 * 用商户私钥对订单串做 SHA1WithRSA 签名，结果 Base64
	 */
	public static String sign(String content) {
		try {
			// The key text is Base64-decoded into PKCS#8 bytes and turned into an RSA private key.
			// That key signs the UTF-8 bytes of content with SHA1withRSA, and NO_WRAP keeps the
			// Base64 signature on a single line.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
			PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(privateKey);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, from parsing the key to signing, is printed and becomes null, so callers
		// must check for null before using the result.
		return null;
	}

	/**
	 * Returns the sign_type pair already quoted, in the same form as the pairs built by
	 * getOrderInfo.
	 */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
