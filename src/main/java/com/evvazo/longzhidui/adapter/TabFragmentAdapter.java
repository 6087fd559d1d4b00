/*
 * Pages a fixed list of fragments for the ticket screen, titling page i with the typeName of the
 * tab at the same index, so the two lists must line up.
 */
package com.evvazo.longzhidui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evvazo.longzhidui.bean.Tabs;

import java.util.List;

/**
 * 购票页的分类页面，标题取每个分类的 typeName
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;
	private List<Tabs.Tab> mTabs;

	public TabFragmentAdapter(List<Fragment> fragments, List<Tabs.Tab> tabs, FragmentManager fm, Context context) {
		super(fm);
		this.mFragments = fragments;
		this.mTabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		// A null fragment list gives no pages.
		return mFragments == null ? 0 : mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Needs at least as many tabs as fragments; a shorter tab list throws here.
		return mTabs.get(position).typeName;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// 先提交挂起的添加，页面变为可见时已挂到 Activity 上
		finishUpdate(container);
		super.setPrimaryItem(container, position, object);
	}
}
