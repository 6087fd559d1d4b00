// Stand-in for the UMeng share SDK (com.umeng.socialize.ShareAction): it keeps what was to be
// shared, shares nothing, and open() reports the share as cancelled to the callback.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	/** The last action opened, for tests in this package. */
	static ShareAction lastOpened;

	final Activity activity;
	SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	String text;
	String targetUrl;
	String title;
	UMImage media;
	UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		this.displayList = list;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		this.targetUrl = url;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		this.media = image;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.callback = listener;
		return this;
	}

	/** No share board and no share app here: nothing is shared, the callback hears a cancel. */
	public void open() {
		lastOpened = this;
		if (callback != null) {
			callback.onCancel(displayList.length > 0 ? displayList[0] : null);
		}
	}
}
