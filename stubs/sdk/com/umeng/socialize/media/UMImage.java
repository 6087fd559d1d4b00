// Stand-in for the UMeng share SDK (com.umeng.socialize.media.UMImage): an image to share, given
// as a drawable resource or as an address.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	final int resId;
	final String url;

	public UMImage(Context context, int resId) {
		this.resId = resId;
		this.url = null;
	}

	public UMImage(Context context, String url) {
		this.resId = 0;
		this.url = url;
	}
}
