/*
 * Holds the full details of one match, mostly as strings, with ticketState and maxCount as ints.
 * Callers read the public fields directly, and instances are Serializable. The only constructor
 * rebuilds the object from an Android Parcel, so whatever writes that Parcel decides each string
 * value.
 */
package com.evvazo.longzhidui.bean;

import android.os.Parcel;

import java.io.Serializable;

public class Details implements Serializable {

	public String	          matchTime;
	public String				createDate;
	public String				area;
	public String				mainTeamId;		// "团队ID",
	public String	          detail;			// "比赛详情",
	public String	          guestTeamImg;
	public String	          seatImg;
	public String	          mainTeamImg;
	public String	          province;
	public String				title;
	public String				typeId;
	public String				id;
	public String	          matchField;
	public int		          ticketState;		// 0 未开票 1 可购买",
	public String				typeName;
	public String	          mainTeamTitle;
	public String	          img;
	public String	          guestTeamId;		// "团队ID",
	public String	          city;
	public String	          guestTeamTitle;
	public String	          address;
	public String	          minPrice;
	public String	          maxPrice;
	public int		          maxCount;			// 门票剩余张数

	/**
	 * Reads strictly in sequence: each Parcel.readString returns the next string in the stream.
	 * The writer must emit these 22 strings in exactly this order (address first, typeName last);
	 * swapping two lines here moves every later value into the wrong field.
	 */
	protected Details(Parcel in) {
		address = in.readString();
		title = in.readString();
		area = in.readString();
		maxPrice = in.readString();
		minPrice = in.readString();
		city = in.readString();
		img = in.readString();
		createDate = in.readString();
		detail = in.readString();
		guestTeamId = in.readString();
		guestTeamImg = in.readString();
		guestTeamTitle = in.readString();
		id = in.readString();
		mainTeamId = in.readString();
		mainTeamImg = in.readString();
		mainTeamTitle = in.readString();
		matchField = in.readString();
		matchTime = in.readString();
		province = in.readString();
		seatImg = in.readString();
		typeId = in.readString();
		typeName = in.readString();
	}
}
