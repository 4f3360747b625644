/*
 * One subject entry with an id, an enabled flag and a subject name. getEnable returns false until
 * setEnable is called, and the strings start null.
 */
package com.zalnolor.callcall.entity;

public class SubjectInfo {
	public void setId(String value) {
		id = value;
	}
	
	public String getId() {
		return id;
	}
	
	public void setEnable(boolean value) {
		enable = value;
	}
	
	public boolean getEnable() {
		return enable;
	}
	
	public void setSubject(String value) {
		subject = value;
	}
	
	public String getSubject() {
		return subject;
	}
	
	String id;
	boolean enable;
	String subject;

}
