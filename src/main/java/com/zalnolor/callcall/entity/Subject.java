/*
 * Wraps a single subject string with a setter and getter; it is null until set.
 */
package com.zalnolor.callcall.entity;

public class Subject {

	public void setSubject(String value) {
		subject = value;
	}
	
	public String getSubject() {
		return subject;
	}
	
	String subject;
}
