/*
 * Lists the replies under a comment, one row per reply, with the replier's nickname followed by a
 * full-width colon and then the reply text; row views are recycled through a ViewHolder.
 */
package com.evvazo.longzhidui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.bean.Reply;

import java.util.List;

/**
 * 评论下的回复列表：每行回复人昵称和回复内容
 */
public class ReplyAdapter extends BaseAdapter {

	private Context mContext;
	private List<Reply> replies;

	public ReplyAdapter(Context ctx, List<Reply> replies) {
		this.mContext = ctx;
		this.replies = replies;
	}

	@Override
	public int getCount() {
		// A null reply list counts as empty.
		return replies == null ? 0 : replies.size();
	}

	@Override
	public Reply getItem(int position) {
		return replies == null ? null : replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the row layout's root layout parameters are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reply, null);
			holder.mName = (TextView) convertView.findViewById(R.id.reply_name);
			holder.mContent = (TextView) convertView.findViewById(R.id.reply_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Reply reply = replies.get(position);
		// The colon is added here rather than in the layout; for example, nickname "abc" shows as
		// "abc：".
		holder.mName.setText(reply.nickName + "：");
		holder.mContent.setText(reply.content);
		return convertView;
	}

	class ViewHolder {
		TextView mName;
		TextView mContent;
	}
}
