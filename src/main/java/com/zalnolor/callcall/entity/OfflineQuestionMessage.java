package com.zalnolor.callcall.entity;

/**
 * One item of a message list: seq counts from 1; type is text, voice or image; msg is the text or
 * the uploaded file's path; time is a voice's length in seconds; localPath stays on this device.
 */
public class OfflineQuestionMessage {
	int seq;
	String type;
	String msg;
	int time;
	String orientation;
	String localPath;

	public void setSeq(int seq) {
		this.seq = seq;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public String getOrientation() {
		return orientation;
	}
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
