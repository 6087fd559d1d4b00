package com.evvazo.longzhidui.bean;

/**
 * Fields are package-private and have no getters here, so only code in this package can read them.
 */
public class GameInfo {

	String	gameTime;		// 比赛时间
	String	posterUrl;		// 海报图片
	String	team1;			// 主队
	String	team2;			// 客队
	String	price;			// 价格
	String	address;		// 赛场地址
	int		ticketState;	// 开票状态
}
