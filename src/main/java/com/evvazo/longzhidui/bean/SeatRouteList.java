/*
 * Response listing a match's seat options in seatList and its route options in lineList, each
 * entry a SeatRoute, plus success and maxCount.
 */
package com.evvazo.longzhidui.bean;

import java.io.Serializable;
import java.util.List;

public class SeatRouteList {

	List<SeatRoute>	lineList;
	List<SeatRoute>	seatList;
	boolean			success;
	int	maxCount;	// 指定座位/行程的最大购票张数

	public int getMaxCount() {
		return maxCount;
	}

	public List<SeatRoute> getLineList() {
		return lineList;
	}

	public List<SeatRoute> getSeatList() {
		return seatList;
	}

	public boolean getSuccess() {
		return success;
	}

	/**
	 * Seats and routes share this type and are told apart by type. Order keeps one SeatRoute as
	 * seat and another as line, so the type must be Serializable.
	 */
	public class SeatRoute implements Serializable {

		public String	            id;
		public String	            createDate; // 时间
		public String	            price; // 价格
		public String	            matchId; // 比赛ID
		public String	            title;
		public int		            ticketCount; // 购票人数
		public String	            type; // 1座位 2行程
	}

}
