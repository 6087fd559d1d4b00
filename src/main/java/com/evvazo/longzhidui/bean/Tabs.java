/*
 * Response holding a list of Tab entries with msg and success. It has setters as well as getters,
 * so it can be filled in code as well as parsed.
 */
package com.evvazo.longzhidui.bean;

import java.util.List;

public class Tabs {
	
	List<Tab> list;
	String msg;
	boolean success;
	
	public void setList(List<Tab> list){
		this.list=list;
	}
	
	public void setMsg(String msg){
		this.msg=msg;
	}
	
	public List<Tab> getList(){
		return list;
	}
	
	public void setSuccess(boolean success){
		this.success=success;
	}
	
	public boolean getSuccess(){
		return success;
	}
	
	public String getMsg(){
		return msg;
	}
	
	public class Tab{
		public String id;
		public String model;
		public String typeName;
		public String parentId;
		public String sort;
		
	}
}
