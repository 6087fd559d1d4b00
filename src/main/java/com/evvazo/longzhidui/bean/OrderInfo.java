/*
 * Plain holder for one order's display values, all kept as text, including count and payMoney.
 * Each setter only stores its argument and each getter only returns it, with no checks or
 * conversions. A field that was never set therefore reads as null, and a number such as the ticket
 * count stays a string until a caller parses it.
 */
package com.evvazo.longzhidui.bean;

public class OrderInfo {
	
	private String address;
	private String buyerName;
	private String count;
	private String game;
	private String gameTime;
	private String location;
	private String payMoney;
	private String phoneNumber;
	private String way;
	
	/**
	 * Leaves every field null; fill them through the setters before reading.
	 */
	public OrderInfo(){
		
	}

	public void setAddress(String address){
		this.address=address;
	}
	public void setBuyerName(String buyerName){
		this.buyerName=buyerName;
	}
	public void setCount(String count){
		this.count=count;
	}
	public void setGame(String game){
		this.game=game;
	}
	public void setGameTime(String gameTime){
		this.gameTime=gameTime;
	}
	public void setLocation(String location){
		this.location=location;
	}
	public void setPayMoney(String payMoney){
		this.payMoney=payMoney;
	}
	public void setPhoneNumber(String phoneNumber){
		this.phoneNumber=phoneNumber;
	}
	public void setWay(String way){
		this.way=way;
	}
	
	public String getAddress(){
		return address;
	}
	public String getBuyerName(){
		return buyerName;
	}
	public String getCount(){
		return count;
	}
	public String getGame(){
		return game;
	}
	public String getGameTime(){
		return gameTime;
	}
	public String getLocation(){
		return location;
	}
	public String getPayMoney(){
		return payMoney;
	}
	public String getPhoneNumber(){
		return phoneNumber;
	}
	public String getWay(){
		return way;
	}
	
}
