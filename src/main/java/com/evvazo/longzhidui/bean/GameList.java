/*
 * Paged match list response: getList gives the Game entries of one page, and getTotalPage gives
 * the page count as an int. Each Game is Serializable and is reused as Order.match. Next to its
 * match data, each Game also carries paging fields as strings.
 */
package com.evvazo.longzhidui.bean;

import java.io.Serializable;
import java.util.List;

public class GameList {

	List<Game>	list;

	boolean		success;

	int			totalPage;

	public boolean getSuccess() {
		return success;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public List<Game> getList() {
		return list;
	}

	public class Game implements Serializable {

		public String	matchTime;
		public String	area;
		public String	mainTeamId;
		public String	detail;
		public String	guestTeamImg;
		public String	seatImg;
		public String	mainTeamImg;
		public String	province;
		public String	title;
		public String	typeId;
		public String	id;
		public String	matchField;
		public int		ticketState;
		public String	start;
		public String	currentPage;
		public String	numPerPage;
		public String	pageNum;
		public String	typeName;
		public String	mainTeamTitle;
		public String	guestTeamId;
		public String	city;
		public String	guestTeamTitle;
		public String	address;
		/**
		 * Unlike GameList.totalPage, which is an int, these per-entry counts are text.
		 */
		public String	totalCount; // 返回记录总记录数
		public String	totalPage; // 返回记录页总数
	}
}
