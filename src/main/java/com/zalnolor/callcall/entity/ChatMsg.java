/*
 * Represents one chat message tied to an order, with routing (from, to), content (type, msg), a
 * message id, a T_info object and display data such as time, logo, direction and status. Each
 * accessor stores or returns its field unchanged.
 */
package com.zalnolor.callcall.entity;

/**
 *         聊天消息
 */
public class ChatMsg {
	String o_id; // 订单号
	String type; // 消息类型
	String msgid;
	String msg;
	/**
	 * Nested object reached through getT_info and setT_info.
	 */
	T_info t_info;
	String from;
	String to;
	String status; // 状态信息
	
	String orientation;	//消息方向
	String time;
	String logo;
	
	/**
	 * getOId and setOId map to the o_id field.
	 */
	public void setOId(String value) {
		o_id = value;
	}
	public String getOId() {
		return o_id;
	}
	public void setMsgId(String value) {
		msgid = value;
	}
	public String getMsgId() {
		return msgid;
	}
	public void setFrom(String value) {
		from = value;
	}
	public String getFrom() {
		return from;
	}
	public void setTo(String value) {
		to = value;
	}
	public String getTo() {
		return to;
	}
	public void setType(String value) {
		type = value;
	}
	public String getType() {
		return type;
	}
	public void setMsg(String value) {
		msg = value;
	}
	public String getMsg() {
		return msg;
	}
	
	public void setOrientation(String value) {
		orientation = value;
	}
	public String getOrientation() {
		return orientation;
	}
	
	public void setTime(String value) {
		time = value;
	}
	public String getTime() {
		return time;
	}
	public void setLogo(String value) {
		logo = value;
	}
	public String getLogo() {
		return logo;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public T_info getT_info() {
		return t_info;
	}
	public void setT_info(T_info t_info) {
		this.t_info = t_info;
	}
}
