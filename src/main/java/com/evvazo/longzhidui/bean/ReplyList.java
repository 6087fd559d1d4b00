/*
 * Wraps a list of Reply records together with the success flag of the response.
 */
package com.evvazo.longzhidui.bean;

import java.util.List;

public class ReplyList {

	public List<Reply>	list;
	boolean	                   success;

	public List<Reply> getList() {
		return list;
	}

	public boolean getSuccess() {
		return success;
	}
}
