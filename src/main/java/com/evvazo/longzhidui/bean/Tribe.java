/*
 * Same shape as Forum, but here each Team names itself with tribeName, where Forum's Team uses
 * title. list groups Team entries under a typeName and id, topList holds Team entries on their
 * own, and msg and success report the outcome.
 */
package com.evvazo.longzhidui.bean;

import java.util.List;

/**
 * {"list":[{"list":[{"id":"2","minImg":null,"tribeName":"\u516c\u5171"}],"id":"1","typeName":"\u7537\u5b50"},{"list":[{"id":"3","minImg":null,"tribeName":"\u516c\u5171"}],"id":"2","typeName":"\u5973\u5b50"}],"msg":"0","success":true,"topList":[{"id":"6","minImg":null,"tribeName":"\u57fa\u7403\u5706"},{"id":"8","minImg":null,"tribeName":"\u7bee\u7403\u5706"},{"id":"11","minImg":null,"tribeName":"\u7f51\u7403\u5706"},{"id":"18","minImg":null,"tribeName":"\u4f5b\u7989\u6276\u7565"},{"id":"7","minImg":null,"tribeName":"d"}]}
 * 
 */
public class Tribe {

	public List<TeamList>	list;
	public String	        msg;
	public boolean	        success;
	public List<Team>		topList;

	public class TeamList {

		List<Team>	       list;
		String	           typeName;
		String	           id;

		public List<Team> getList() {
			return list;
		}

		/**
		 * Yields 0 for a null or empty list, so an adapter can call it without first checking
		 * list.
		 */
		public int getListCount() {
			return (list == null || list.isEmpty()) ? 0 : list.size();
		}

		public String getTypeName() {
			return typeName;
		}
	}

	public class Team {

		public String	id;
		public String	tribeName;
		public String	minImg;
	}
}
