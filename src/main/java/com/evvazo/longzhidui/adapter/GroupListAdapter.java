/*
 * Renders a two-level expandable list for any group type G and child type C. Subclasses only say
 * how to read a group's children and name, and a child's title, thumbnail and id. Group rows show
 * the name. Child rows load the thumbnail or fall back to the launcher icon, and tapping a child
 * opens detailUrl + "/" + id in WebActivity.
 */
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
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;
import com.evvazo.longzhidui.utils.Utils;

import java.util.List;

/**
 * 分组列表：组行显示分组名，子行显示组内条目的图片和名称，点子行打开该条目的页面
 */
public abstract class GroupListAdapter<G, C> extends BaseExpandableListAdapter {

	private Context mContext;
	private List<G> mTeamList;
	/**
	 * Path prefix for child pages; the child id is appended after a slash.
	 */
	private String mDetailUrl;

	GroupListAdapter(Context context, List<G> teamList, String detailUrl) {
		this.mContext = context;
		this.mTeamList = teamList;
		this.mDetailUrl = detailUrl;
	}

	abstract List<C> getList(G group);

	abstract String getTypeName(G group);

	abstract String getTitle(C child);

	abstract String getMinImg(C child);

	abstract String getId(C child);

	@Override
	public int getGroupCount() {
		// A null group list is treated as having no groups.
		return mTeamList == null ? 0 : mTeamList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<C> list = getList(mTeamList.get(groupPosition));
		// A group whose child list is null shows no children.
		return list == null ? 0 : list.size();
	}

	@Override
	public G getGroup(int groupPosition) {
		return mTeamList.get(groupPosition);
	}

	@Override
	public C getChild(int groupPosition, int childPosition) {
		return getList(mTeamList.get(groupPosition)).get(childPosition);
	}

	/**
	 * Ids are plain positions and hasStableIds is false, so ids do not survive data changes.
	 */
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
			// Inflated without a parent, so the layout's root layout parameters are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forum_group, null);
			holder.name = (TextView) convertView.findViewById(R.id.group_name);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.name.setText(getTypeName(getGroup(groupPosition)));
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
		final C team = getChild(groupPosition, childPosition);
		String minImg = getMinImg(team);
		if (TextUtils.isEmpty(minImg)) {
			holder.img.setImageResource(R.drawable.ic_launcher);
		} else {
			// Uses contains rather than startsWith: any path containing "http" is used as is, and
			// all others get HEAD_URL prepended.
			ImageLoader.getInstance().displayImage(minImg.contains("http") ? minImg : AsyncHttpRequestUtils.HEAD_URL + minImg, holder.img);
		}
		// Prefixing "" turns a null title into the text "null" instead of throwing.
		holder.title.setText("" + getTitle(team));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebActivity.class);
				// For example, detailUrl "/forum" and id "12" give "/forum/12", which is passed to
				// Utils.getSiteUrl.
				intent.putExtra("url", Utils.getSiteUrl(mContext, mDetailUrl + "/" + getId(team)));
				// Starting an activity from a non-activity context requires
				// FLAG_ACTIVITY_NEW_TASK.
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
