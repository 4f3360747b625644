/*
 * Response with a status code and a list of Teacher entries; setTeacherList stores the given list
 * reference, not a copy.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

public class GetTeacherListRes {
	int statusCode;
	List<Teacher> teacherList;
	
	public int getStatusCode(){
		return statusCode;
	}
	public void setStatusCode(int value){
		statusCode = value;
	}
	public List<Teacher> getTeacherList() {
		return teacherList;
	}
	public void setTeacherList(List<Teacher> value) {
		teacherList = value;
	}
}
