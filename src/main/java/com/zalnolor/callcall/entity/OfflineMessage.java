/*
 * Read-only offline message with sender, recipient, type, time, message id, an
 * OfflineMessageDetail, and read and delete flags; the flags read false until set, and nothing in
 * this class assigns any field.
 */
package com.zalnolor.callcall.entity;

public class OfflineMessage {
	
	String to;
	String from;
	String type;
	String time;
	String msgid;
	OfflineMessageDetail detail;
	boolean read;
	boolean delete;
	
	public String getTo() {
		return to;
	}
	public String getFrom() {
		return from;
	}
	public String getType() {
		return type;
	}
	public String getTime() {
		return time;
	}
	public String getMsgid() {
		return msgid;
	}
	public OfflineMessageDetail getDetail() {
		return detail;
	}
	public boolean isRead() {
		return read;
	}
	public boolean isDelete() {
		return delete;
	}
}
