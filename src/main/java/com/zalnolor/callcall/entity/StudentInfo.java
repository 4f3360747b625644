/*
 * Student profile with a grade string and a list of watched teachers. The setter stores the list
 * reference it is given and the getter returns that same list.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

public class StudentInfo {

	public void setGrade(String value) {
		grade = value;
	}
	
	public String getGrade() {
		return grade;
	}
	
	public void setWatchedTeachers(List<WatchedTeacher> value) {
		watchedTeachers = value;
	}
	
	public List<WatchedTeacher> getWatchedTeachers() {
		return watchedTeachers;
	}
	
	String grade;
	List<WatchedTeacher> watchedTeachers;
	
}
