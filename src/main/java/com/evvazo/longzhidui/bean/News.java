/*
 * News feed response with a main list, a bannerList and the outcome in msg and success, which is
 * read through getState.
 */
package com.evvazo.longzhidui.bean;

import java.util.ArrayList;
import java.util.List;

public class News {

	List<New>	      list;
	List<New>	      bannerList;

	String	            msg;
	boolean	            success;

	public List<New> getList() {
		// Never returns null: a missing list becomes a new empty ArrayList. getBannerlist, by
		// contrast, returns its field as is and may give null.
		return list == null ? new ArrayList<New>() : list;
	}

	public String getMsg() {
		return msg;
	}

	public List<New> getBannerlist() {
		return bannerList;
	}

	public boolean getState() {
		return success;
	}

	public static class New {

		public int		id;
		public String	title;
		public String	url;
		public String	ptime;
		public String	viewCount;
		public String	imgsrc;
		public int		isBanner; // 0 不在轮播 1 在轮播
	}
}
