// Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.modelpay.PayReq (the real SDK cannot be
// had here). Only the fields the app fills.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
