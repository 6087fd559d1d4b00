// Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.openapi.WXAPIFactory (the real SDK
// cannot be had here). The API it makes answers unpaid: WeChat is not installed, so no request is
// sent. The app's tests (package com.evvazo.longzhidui) set the package-private installed by
// reflection; the request is then taken and nothing more happens.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

	static boolean installed = false;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return installed;
			}

			@Override
			public boolean isWXAppInstalled() {
				return installed;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return installed;
			}
		};
	}
}
