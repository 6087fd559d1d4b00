/*
 * Shows comments in a list. Each row carries the author's avatar, name, text, time, a reply count
 * and a nested, non-scrolling list of that comment's replies, built with ReplyAdapter. A caller
 * registers an OnReplyCountClick to learn which comment's reply count was tapped, and the adapter
 * passes back that comment's id. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.evvazo.longzhidui.adapter;

import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.bean.Comment;
import com.evvazo.longzhidui.view.NoScrollListview;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<Comment> comments;
	private OnReplyCountClick mClick;

	public CommentAdapter(Context ctx, List<Comment> comments) {
		this.mContext = ctx;
		this.comments = comments;
	}

	/**
	 * Callback for taps on a row's reply count. It receives the id of the comment shown in that
	 * row.
	 */
	public interface OnReplyCountClick {
		void onClick(String id);
	}
	
	public void setOnReplyCountClick(OnReplyCountClick onClick) {
		this.mClick = onClick;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown instead of failing.
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Comment getItem(int position) {
		return comments == null ? null : comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.layout_comment11, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.mName = (TextView) convertView.findViewById(R.id.name);
			holder.mQuestion = (TextView) convertView
					.findViewById(R.id.question);
			holder.mTime = (TextView) convertView.findViewById(R.id.time);
			holder.mCount = (TextView) convertView
					.findViewById(R.id.answer_count);
			holder.mReplyList = (NoScrollListview) convertView
					.findViewById(R.id.reply_list);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Comment comment = comments.get(position);
		// With no head image, the launcher icon is shown. A value that does not start with http is
		// taken as a path and appended to AsyncHttpRequestUtils.HEAD_URL.
		if (comment.headImg == null) {
			holder.img.setImageResource(R.drawable.ic_launcher);
		} else {
			String url = comment.headImg.startsWith("http") ? comment.headImg
					: AsyncHttpRequestUtils.HEAD_URL + comment.headImg;
			ImageLoader.getInstance().displayImage(url, holder.img);
		}
		holder.mName.setText(comment.nickName);
		holder.mQuestion.setText(comment.content);
		holder.mTime.setText(comment.createDateLongStr);
		
		// commentList must not be null, because its size gives the reply count shown on the row.
		int count = comment.commentList.size();
		if(count == 0) {
			holder.mCount.setText("0");
		} else {
			holder.mCount.setText(String.valueOf(count));
		}
		
		// The listener is set on every bind, not only at inflation, so a recycled row reports the
		// id of the comment it now shows.
		holder.mCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mClick != null) {
					mClick.onClick(comment.id);
				}
			}
		});
		// A new ReplyAdapter is made on each bind because the nested list must show the replies of
		// whichever comment this recycled row now holds.
		holder.mReplyList.setAdapter(new ReplyAdapter(mContext, comment.commentList));
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView mName;
		TextView mQuestion;
		TextView mTime;
		TextView mCount;
		NoScrollListview mReplyList;
	}
}
