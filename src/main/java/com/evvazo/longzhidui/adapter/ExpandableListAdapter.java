package com.evvazo.longzhidui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvazo.longzhidui.R;
import com.evvazo.longzhidui.activity.WebActivity;
import com.evvazo.longzhidui.bean.Forum;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.Utils;

import java.util.List;

/**
 * 论坛分组列表：组行显示分组名，子行显示组内论坛的图片和名称，点子行打开该论坛页面
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<Forum.TeamList> mTeamList;

	public ExpandableListAdapter(Context context, List<Forum.TeamList> teamList) {
		this.mContext = context;
		this.mTeamList = teamList;
	}

	@Override
	public int getGroupCount() {
		return mTeamList == null ? 0 : mTeamList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mTeamList.get(groupPosition).getListCount();
	}

	@Override
	public Forum.TeamList getGroup(int groupPosition) {
		return mTeamList.get(groupPosition);
	}

	@Override
	public Forum.Team getChild(int groupPosition, int childPosition) {
		return mTeamList.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forum_group, null);
			holder.name = (TextView) convertView.findViewById(R.id.group_name);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.name.setText(getGroup(groupPosition).getTypeName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forum_child, null);
			holder.img = (ImageView) convertView.findViewById(R.id.item_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		final Forum.Team team = getChild(groupPosition, childPosition);
		if (TextUtils.isEmpty(team.minImg)) {
			holder.img.setImageResource(R.drawable.ic_launcher);
		} else {
			ImageLoader.getInstance().displayImage(team.minImg.contains("http") ? team.minImg : AsyncHttpRequestUtils.HEAD_URL + team.minImg, holder.img);
		}
		holder.title.setText("" + team.title);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("url", Utils.getSiteUrl(mContext, AsyncHttpRequestUtils.FORUM_DETAIL_URL + "/" + team.id));
				if (!(mContext instanceof Activity)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder {
		TextView name;
	}

	class ChildHolder {
		ImageView img;
		TextView title;
	}
}
