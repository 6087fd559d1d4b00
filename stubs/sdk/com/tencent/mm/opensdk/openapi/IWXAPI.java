// Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.openapi.IWXAPI (the real SDK cannot be
// had here). Only the members the app calls.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
