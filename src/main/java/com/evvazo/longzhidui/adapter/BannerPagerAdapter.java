/*
 * Feeds banner images from a list of news items. Each view loads the item's image and, when
 * tapped, opens that item's detail page in WebActivity. With infinite looping on, the count
 * becomes effectively endless and positions wrap around the list.
 */
package com.evvazo.longzhidui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvazo.longzhidui.LzdApplication;
import com.evvazo.longzhidui.activity.WebActivity;
import com.evvazo.longzhidui.bean.News;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.Utils;

import java.util.List;

/**
 * 轮播图适配器：每个视图是一条新闻的图片，点击打开这条新闻。循环时数量很大，位置对图片数取模
 */
public class BannerPagerAdapter extends BaseAdapter {

	private Context mContext;
	private List<News.New> mData;
	private boolean isInfiniteLoop;

	public BannerPagerAdapter(Context context, List<News.New> data) {
		this.mContext = context;
		this.mData = data;
	}

	public BannerPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	/**
	 * With looping on, position 7 over 3 items maps to 7 % 3 = 1; without looping the position is
	 * used as is.
	 */
	private int getPosition(int position) {
		return isInfiniteLoop ? position % mData.size() : position;
	}

	@Override
	public int getCount() {
		// An empty list reports no items, so the pager has no positions for which getPosition
		// would divide by zero.
		if (mData.isEmpty()) {
			return 0;
		}
		return isInfiniteLoop ? Integer.MAX_VALUE : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(getPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return getPosition(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (ImageView) convertView;
		}
		final News.New item = mData.get(getPosition(position));
		// Image paths that do not start with "http" are treated as relative and prefixed with
		// HEAD_URL.
		ImageLoader.getInstance().displayImage(item.imgsrc.startsWith("http") ? item.imgsrc
				: AsyncHttpRequestUtils.HEAD_URL + item.imgsrc,
				imageView, LzdApplication.getListOptions());
		// A new listener is set on each bind, so a recycled view opens the item it currently
		// shows.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("url", Utils.getSiteUrl(mContext, "/news/detail?id=" + item.id));
				mContext.startActivity(intent);
			}
		});
		return imageView;
	}
}
