/*
 * One question message with a type, text, sender and orientation string plus an int time, each
 * with a setter and getter.
 */
package com.zalnolor.callcall.entity;

public class QuestionMsg {

	public void setType(String value) {
		type = value;
	}
	
	public String getType() {
		return type;
	}
	
	public void setMessage(String value) {
		msg = value;
	}
	
	public String getMessage() {
		return msg;
	}
	
	public void setFrom(String value) {
		from = value;
	}
	
	public String getFrom() {
		return from;
	}
	
	public void setTime(int value) {
		time = value;
	}
	
	public int getTime() {
		return time;
	}

	String type, msg, from;
	int time;
	String orientation;
	/**
	 * Starts every string field as empty rather than null, so the getters return "" until a setter
	 * runs; time stays 0.
	 */
	public QuestionMsg() {
		type = "";
		msg = "";
		from = "";
		orientation = "";
	}
	public String getOrientation() {
		return orientation;
	}
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
}
