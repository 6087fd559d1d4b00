/*
 * Response wrapper that pairs a list of Comment records with a success flag; getList returns null
 * if no list was set.
 */
package com.evvazo.longzhidui.bean;

import java.io.Serializable;
import java.util.List;

public class CommentList implements Serializable {

	List<Comment>	         list;

	boolean		             success;

	public List<Comment> getList() {
		return list;
	}

	public boolean getSuccess() {
		return success;
	}
}
