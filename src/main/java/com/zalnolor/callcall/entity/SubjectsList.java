/*
 * Response holding a status code and a list of SubjectConfig entries. Each entry groups one
 * grade's SubjectInfo list with its own id and enabled flag.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

public class SubjectsList {
	public void setStatusCode(int value) {
		statusCode = value;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public void setSubjectConfig(List<SubjectConfig> subjectConfig) {
		config = subjectConfig;
	}
	
	public List<SubjectConfig> getSubjectConfig() {
		return config;
	}
	
	/**
	 * A non-static inner class, so each SubjectConfig can only be created through an enclosing
	 * SubjectsList instance (outer.new SubjectConfig()); getEnable reads false until set.
	 */
	public class SubjectConfig {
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
		
		public void setGrade(String value) {
			grade = value;
		}
		
		public String getGrade() {
			return grade;
		}
		
		public void setSubjects(List<SubjectInfo> value) {
			subjects = value;
		}
		
		public List<SubjectInfo> getSubjects() {
			return subjects;
		}
		
		String id;
		boolean enable;
		String grade;
		List<SubjectInfo> subjects;
	}
	
	int statusCode;
	List<SubjectConfig> config;
}
