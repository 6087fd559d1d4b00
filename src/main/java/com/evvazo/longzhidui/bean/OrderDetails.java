package com.evvazo.longzhidui.bean;

/**
 * Response wrapping one order: the order details and the ticket check both answer this way.
 */
public class OrderDetails {

	boolean	success;
	String	msg;
	Order	data;

	public boolean getSuccess() {
		return success;
	}

	public Order getData() {
		return data;
	}
}
