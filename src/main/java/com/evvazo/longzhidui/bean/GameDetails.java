/*
 * Response wrapper for one match: getData returns the Details, and getSuccess and getMsg give the
 * outcome.
 */
package com.evvazo.longzhidui.bean;

public class GameDetails {

	String	msg;
	boolean	success;
	Details	data;

	public boolean getSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public Details getData() {
		return data;
	}
}
