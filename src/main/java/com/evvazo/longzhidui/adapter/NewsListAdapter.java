/*
 * Binds news items to rows of the newslist_item layout, showing the title, publish time, view
 * count and a thumbnail. The thumbnail is loaded through the shared ImageLoader with the
 * application's list options. Rows are recycled through a ViewHolder held as the view's tag.
 */
package com.evvazo.longzhidui.adapter;

import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvazo.longzhidui.LzdApplication;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.bean.News;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {

	private List<News.New> mData;
	/**
	 * This field is static, so all instances share one inflater, and each constructor call
	 * replaces it with one taken from the newest context.
	 */
	private static LayoutInflater inflater = null;
	private Context mContext;
	
	public NewsListAdapter(Context ctx, List<News.New> data) {
		this.mData = data;
		this.mContext = ctx;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.newslist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.newslist_item_title = (TextView) convertView.findViewById(R.id.newslist_item_title);
			viewHolder.newslist_item_time = (TextView) convertView.findViewById(R.id.newslist_item_time);
			viewHolder.newslist_item_count = (TextView) convertView.findViewById(R.id.newslist_item_count);
			viewHolder.newslist_item_img = (ImageView) convertView.findViewById(R.id.newslist_item_img);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// mData must hold an item at this position; the list is read directly, with no null check.
		News.New item = mData.get(position);
		viewHolder.newslist_item_title.setText(item.title);
		viewHolder.newslist_item_time.setText(item.ptime);
		// A thumbnail path that does not start with http is appended to
		// AsyncHttpRequestUtils.HEAD_URL. imgsrc must not be null, because startsWith is called on
		// it.
		ImageLoader.getInstance().displayImage(item.imgsrc.startsWith("http") ? item.imgsrc :
			AsyncHttpRequestUtils.HEAD_URL + item.imgsrc, viewHolder.newslist_item_img, LzdApplication.getListOptions());
		// A null or empty view count is shown as "0".
		viewHolder.newslist_item_count.setText(TextUtils.isEmpty(item.viewCount)?"0":item.viewCount);
		return convertView;
	}

	static class ViewHolder {
		TextView newslist_item_title;
		TextView newslist_item_time;
		TextView newslist_item_count;
		ImageView newslist_item_img;
	}
}
