/*
 * Initialises the shared image loader at process start, using one lazily built set of display
 * options as its defaults; the banner adapter also passes these options explicitly.
 */
package com.evvazo.longzhidui;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LzdApplication extends Application {

	private static DisplayImageOptions listOptions;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(getListOptions()).build());
	}

	/**
	 * 列表图片的显示选项
	 */
	public static DisplayImageOptions getListOptions() {
		// Built once on first call and then reused; RGB_565 uses two bytes per pixel instead of
		// four.
		if (listOptions == null) {
			listOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return listOptions;
	}
}
