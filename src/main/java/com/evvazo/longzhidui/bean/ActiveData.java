/*
 * Gson target for the activity list response: a list of Active entries holding only string fields,
 * plus a success flag.
 */
package com.evvazo.longzhidui.bean;

import java.util.List;

public class ActiveData {
	List<Active> list;

	boolean		   success;

	public List<Active> getList() {
		return list;
	}

	public class Active {
		public String	startDate;
		public String	enterCount;
		public String	endDate;
		public String	title;
		public String	money;
		public String	id;
		public String	img;
	}
}
