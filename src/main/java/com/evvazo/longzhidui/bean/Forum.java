/*
 * Forum index response: list groups Team entries under a typeName, topList holds Team entries on
 * their own, and msg plus success report the outcome.
 */
package com.evvazo.longzhidui.bean;

import java.util.List;

public class Forum {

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
		 * Returns 0 for a null list as well as an empty one, so callers need no null check.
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
		public String	title;
		public String	minImg;
	}
}
