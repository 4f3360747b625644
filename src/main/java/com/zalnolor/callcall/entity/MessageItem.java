/*
 * Wraps one list entry with a view type, an arbitrary payload object, a sender and a status, all
 * given to the constructor and changeable later through setters.
 */
package com.zalnolor.callcall.entity;

public class MessageItem {
	String mType; // 消息类型(View Type)
	/**
	 * Stored as Object, so callers have to cast it back to the concrete type that matches mType.
	 */
	Object mObject; // 消息本身
	String mFrom; // 消息发送者
	String mStatus; // 消息状态
	public MessageItem(String type, Object object, String from, String status) {
		super();
		this.mType = type;
		this.mObject = object;
		this.mFrom = from;
		this.mStatus = status;
	}
	public void setType(String type) {
		this.mType = type;
	}
	public void setObject(Object obj) {
		this.mObject = obj;
	}
	public void setFrom(String from) {
		this.mFrom = from;
	}
	public void setStatus(String status) {
		this.mStatus = status;
	}
	public String getType() {
		return mType;
	}
	public Object getObject() {
		return mObject;
	}
	public String getFrom() {
		return mFrom;
	}
	public String getStatus() {
		return mStatus;
	}
}
