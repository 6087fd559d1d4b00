/*
 * Binds a list of ActiveData.Active entries to rows of the active_list_item layout. getView
 * inflates a row only when there is none to recycle, caches its child views in a ViewHolder stored
 * as the view's tag, and on reuse only rebinds the text. Each bind also sets the price label and
 * loads the image through the shared ImageLoader with the application's list options. The start
 * time goes through formatTime, which rewrites the date text for display.
 */
package com.evvazo.longzhidui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvazo.longzhidui.LzdApplication;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.bean.ActiveData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ActiveListAdapter extends BaseAdapter {

	/**
	 * Backing list, held by reference and read directly by getCount, getItem and getView, so it
	 * must not be null.
	 */
	private List<ActiveData.Active> mData;
	/** Each adapter's own, taken from the context it is made with. */
	private LayoutInflater inflater = null;
	private Context mContext;
	
	public ActiveListAdapter(Context ctx, List<ActiveData.Active> data) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// children are looked up once. A recycled row takes its holder back from the tag instead.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.active_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.startTime = (TextView) convertView.findViewById(R.id.start_time);
			viewHolder.money = (TextView) convertView.findViewById(R.id.money);
			viewHolder.enterCount = (TextView) convertView.findViewById(R.id.enter_count);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ActiveData.Active item = mData.get(position);
		viewHolder.title.setText(item.title);
		viewHolder.startTime.setText(formatTime(item.startDate));
		viewHolder.enterCount.setText(item.enterCount);
		ImageLoader.getInstance().displayImage(item.img, viewHolder.img, LzdApplication.getListOptions());
		
		// A price of exactly "0" shows the free label from resources. Any other value is shown
		// after a yuan sign, so "30" becomes "￥30".
		String money = "0".equals(item.money) ? mContext.getString(R.string.free) 
				: "￥" + item.money;
		viewHolder.money.setText(money);
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView title;
		TextView startTime;
		TextView money;
		TextView enterCount;
	}
	
	/**
	 * Parses text in the form yyyy-MM-dd HH:mm and rewrites it as month, 月, day and time, dropping
	 * the year. On a ParseException the stack trace is printed and null is returned, which setText
	 * shows as empty text.
	 */
	private String formatTime(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd HH:mm");
		
		String ret = null;
		Date date;
		try {
			date = sdf.parse(str);
			ret = sdf2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
