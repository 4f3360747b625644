/*
 * Response with a status code and a teacher count; the num field is read and written through
 * getTeacherNum and setTeacherNum.
 */
package com.zalnolor.callcall.entity;

public class GetOnlineTeacherNumRes {
	int statusCode;
	int num;
	
	public void setStatusCode(int value) {
		statusCode = value;
	}
	public int getStatusCode() {
		return statusCode;
	}
	public int getTeacherNum(){
		return num;
	}
	public void setTeacherNum(int n){
		num = n;
	}
}
