/*
 * Response wrapper for the order list: getList, getSuccess and getMsg return the parsed fields
 * unchanged.
 */
package com.evvazo.longzhidui.bean;

import java.util.List;

public class OrderList{
	
	List<Order> list;
	
	boolean success;
	
	String msg;
	
	public List<Order> getList(){
		return list;
	}
	
	public boolean getSuccess(){
		return success;
	}
	
	public String getMsg(){
		return msg;
	}
}
