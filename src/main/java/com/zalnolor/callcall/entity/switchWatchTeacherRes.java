/*
 * Holds a status code and an operate string, each with a setter and getter; the status code is 0
 * and operate null until set.
 */
package com.zalnolor.callcall.entity;

public class switchWatchTeacherRes {

	public void setStatusCode(int value) {
		statusCode = value;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public void setOperate(String value) {
		operate = value;
	}
	
	public String getOperate() {
		return operate;
	}
	
	String operate;
	int statusCode;
	
}
