// Stand-in for the UMeng share SDK (com.umeng.socialize.media.UMImage): an image to share, given
// as a drawable resource or as an address. Nothing is shared, so it keeps neither.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, int resId) {
	}

	public UMImage(Context context, String url) {
	}
}
