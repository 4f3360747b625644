/*
 * Pairs one grade string with the list of Subject entries taught at that grade; TeacherInfo keeps
 * a list of these pairs.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

public class TeacherGrade {

	public void setGrade(String value) {
		grade = value;
	}
	
	public String getGrade() {
		return grade;
	}
	
	public void setSubjects(List<Subject> value) {
		subjects = value;
	}
	
	public List<Subject> getSubjects() {
		return subjects;
	}
	
	String grade;
	List<Subject> subjects;
}
