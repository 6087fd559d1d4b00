package com.evvazo.longzhidui.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One order; it is Serializable, and so are its match and seat objects, so the whole order can be
 * passed between screens.
 */
public class Order implements Serializable {

	public String	id;
	public String	createDateStr;		// 下单时间转换
	public String	orderNo;			// 订单编号
	public int				state;				// 状态 10 待支付 20 已支付 30 已完成 40 已取消",
	public float				totalAmount;		// 金额
	public String	num;				// 票数量
	public String	prepayId;			// 预支付id
	public String	receivingName;		// "收货人姓名",
	public String	receivingTel;		// "收货人手机号",
	public int		wayType;			// 配送方式 1 短信 2 上门
	public String	receivingAddress;	// "收货人地址",
	public GameList.Game	match;			// "比赛信息",
	public SeatRouteList.SeatRoute	seat;				// "座位类型信息",
	/**
	 * The route uses the same SeatRoute type as seat; its type field tells them apart (1 seat, 2
	 * route).
	 */
	public SeatRouteList.SeatRoute	line;				// "行程信息,seatId和lineId有一个不为空就要限制行程类型",
	public List<BuyerInfo>	peopleList;			// "入场人信息",
}
