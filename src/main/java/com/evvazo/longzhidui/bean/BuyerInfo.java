/*
 * Holds one attendee's name and ID number so it can pass between components as a Parcelable or a
 * Serializable. writeToParcel writes the name, then the code. createFromParcel reads them back in
 * the same order because Java evaluates constructor arguments left to right. Reordering either
 * side would swap the two fields.
 */
package com.evvazo.longzhidui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 入场人：姓名与身份证号。字段名即订单 JSON 的键（buyName、idCard），供 Gson 读取
 */
public class BuyerInfo implements Parcelable, Serializable {

	private String buyName;
	private String idCard;

	public BuyerInfo(String name, String code) {
		this.buyName = name;
		this.idCard = code;
	}

	public String getName() {
		return buyName;
	}

	public String getCode() {
		return idCard;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(buyName);
		dest.writeString(idCard);
	}

	public static final Creator<BuyerInfo> CREATOR = new Creator<BuyerInfo>() {
		@Override
		public BuyerInfo createFromParcel(Parcel in) {
			return new BuyerInfo(in.readString(), in.readString());
		}

		@Override
		public BuyerInfo[] newArray(int size) {
			return new BuyerInfo[size];
		}
	};
}
