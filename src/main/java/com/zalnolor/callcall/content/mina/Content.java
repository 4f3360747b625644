/*
 * Carries one message's fields for the socket layer as a plain mutable holder: each setter stores
 * its argument as given and each getter returns the stored field, so a field that was never set
 * reads as null.
 */
package com.zalnolor.callcall.content.mina;

import java.util.ArrayList;

public class Content {
	String from;
	String type;
	ArrayList<String> list;
	String to;
	String msg;
	String time;
	String logo;
	String o_id;//关联的订单号
	String msgid;
	String orientation;	//消息方向
	String status;	// 状态信息
	
	public void setFrom(String s){
		from=s;
	}
	public String getFrom(){
		return from;
	}
	public void setType(String s){
		type=s;
	}	
	public String getType(){
		return type;
	}	
	/**
	 * Stores the caller's list reference rather than a copy, so later changes to that list show
	 * through getList.
	 */
	public void setList(ArrayList<String> s){
		list=s;
	}	
	public ArrayList<String> getList(){
		return list;
	}
	public void setTo(String s){
		to=s;
	}	
	public String getTo(){
		return to;
	}
	/**
	 * setMessage and getMessage read and write the msg field; the accessor names differ from the
	 * field name.
	 */
	public void setMessage(String s){
		msg=s;
	}	
	public String getMessage(){
		return msg;
	}
	public void setTime(String s){
		time=s;
	}	
	public String getTime(){
		return time;
	}	
	public void setLogo(String s){
		logo=s;
	}	
	public String getLogo(){
		return logo;
	}
	/**
	 * setOrderid and getOrderid read and write the o_id field.
	 */
	public void setOrderid(String s){
		o_id=s;
	}	
	public String getOrderid(){
		return o_id;
	}
	public String getMessageid() {
		return msgid;
	}
	public void setMessageid(String messageid) {
		this.msgid = messageid;
	}

	public String getOrientation() {
		return orientation;
	}
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String value) {
		status = value;
	}
}
