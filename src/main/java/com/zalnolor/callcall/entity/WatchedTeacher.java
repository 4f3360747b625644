/*
 * Names one watched teacher by id and display name; both strings start null and are set
 * independently.
 */
package com.zalnolor.callcall.entity;

public class WatchedTeacher {

	public void setTeacherId(String value) {
		t_id = value;
	}
	
	public String getTeacherId() {
		return t_id;
	}
	
	public void setTeacherName(String value) {
		t_name = value;
	}
	
	public String getTeacherName() {
		return t_name;
	}
	
	String t_id;
	String t_name;
}
