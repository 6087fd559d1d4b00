// Stand-in for the UMeng share SDK (com.umeng.socialize.ShareAction): it shares nothing, and
// open() reports the share as cancelled to the callback.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.callback = listener;
		return this;
	}

	/** No share board and no share app here: nothing is shared, the callback hears a cancel. */
	public void open() {
		if (callback != null) {
			callback.onCancel(null);
		}
	}
}
