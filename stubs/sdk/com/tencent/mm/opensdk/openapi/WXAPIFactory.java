// Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.openapi.WXAPIFactory (the real SDK
// cannot be had here). The API it makes answers unpaid: WeChat is not installed, so no request is
// sent. Test code in this package (under src/test/java) may read lastReq after setting installed.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

	static boolean installed = false;

	static BaseReq lastReq;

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
				if (!installed) {
					return false;
				}
				lastReq = req;
				return true;
			}
		};
	}
}
