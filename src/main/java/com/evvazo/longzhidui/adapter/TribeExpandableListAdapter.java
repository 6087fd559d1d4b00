/*
 * Connects tribe data to GroupListAdapter. The constructor passes the group list together with
 * TRIBE_DETAIL_URL. Each override reads one field: a group's child list or its type name, or a
 * child tribe's name, small image or id.
 */
package com.evvazo.longzhidui.adapter;

import android.content.Context;

import com.evvazo.longzhidui.bean.Tribe;
import com.evvazo.longzhidui.utils.AsyncHttpRequestUtils;

import java.util.List;

/**
 * 部落分组列表：组行显示分组名，子行显示组内部落的图片和名称，点子行打开该部落页面
 */
public class TribeExpandableListAdapter extends GroupListAdapter<Tribe.TeamList, Tribe.Team> {

	public TribeExpandableListAdapter(Context context, List<Tribe.TeamList> teamList) {
		super(context, teamList, AsyncHttpRequestUtils.TRIBE_DETAIL_URL);
	}

	@Override
	List<Tribe.Team> getList(Tribe.TeamList group) {
		return group.getList();
	}

	@Override
	String getTypeName(Tribe.TeamList group) {
		return group.getTypeName();
	}

	@Override
	String getTitle(Tribe.Team child) {
		return child.tribeName;
	}

	@Override
	String getMinImg(Tribe.Team child) {
		return child.minImg;
	}

	@Override
	String getId(Tribe.Team child) {
		return child.id;
	}
}
