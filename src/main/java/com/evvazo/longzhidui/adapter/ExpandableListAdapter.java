/*
 * Binds forum groups to the shared grouped-list adapter: each group supplies its name and team
 * list, and each team supplies its title, thumbnail and id.
 */
package com.evvazo.longzhidui.adapter;

import android.content.Context;

import com.evvazo.longzhidui.bean.Forum;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;

import java.util.List;

/**
 * 论坛分组列表：组行显示分组名，子行显示组内论坛的图片和名称，点子行打开该论坛页面
 */
public class ExpandableListAdapter extends GroupListAdapter<Forum.TeamList, Forum.Team> {

	public ExpandableListAdapter(Context context, List<Forum.TeamList> teamList) {
		// Child taps open FORUM_DETAIL_URL + "/" + team id.
		super(context, teamList, AsyncHttpRequestUtils.FORUM_DETAIL_URL);
	}

	@Override
	List<Forum.Team> getList(Forum.TeamList group) {
		return group.getList();
	}

	@Override
	String getTypeName(Forum.TeamList group) {
		return group.getTypeName();
	}

	@Override
	String getTitle(Forum.Team child) {
		return child.title;
	}

	@Override
	String getMinImg(Forum.Team child) {
		return child.minImg;
	}

	@Override
	String getId(Forum.Team child) {
		return child.id;
	}
}
