/*
 * Binds forum teams to grid cells, each showing the team's thumbnail and title, with cell views
 * recycled through a holder.
 */
package com.evvazo.longzhidui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.bean.Forum;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;

import java.util.List;

/**
 * 论坛顶部网格：每格一张图片和论坛名称
 */
public class TopListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Forum.Team> itemLists;

	public TopListAdapter(Context context, List<Forum.Team> itemLists) {
		this.mContext = context;
		this.itemLists = itemLists;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and getItem then returns null.
		return itemLists == null ? 0 : itemLists.size();
	}

	@Override
	public Object getItem(int position) {
		return itemLists == null ? null : itemLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			// Inflated without a parent, so the cell layout's root layout parameters are ignored.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.child_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.item_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		Forum.Team item = itemLists.get(position);
		// An empty or missing thumbnail path shows the launcher icon instead of loading an image.
		if (TextUtils.isEmpty(item.minImg)) {
			holder.img.setImageResource(R.drawable.ic_launcher);
		} else {
			// Any path containing "http" is loaded as is; others are treated as relative and
			// prefixed with HEAD_URL, so "/t.png" becomes HEAD_URL + "/t.png".
			ImageLoader.getInstance().displayImage(item.minImg.contains("http") ? item.minImg : AsyncHttpRequestUtils.HEAD_URL + item.minImg, holder.img);
		}
		// Concatenation with "" shows a null title as the text "null".
		holder.title.setText("" + item.title);
		return convertView;
	}

	class ItemHolder {
		ImageView img;
		TextView title;
	}
}
