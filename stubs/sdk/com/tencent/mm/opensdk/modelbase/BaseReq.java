// Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.modelbase.BaseReq (the real SDK cannot
// be had here). Only what the app uses: the type that IWXAPI.sendReq takes.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
