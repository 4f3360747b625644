/*
 * Teacher verification and activity data: verify type and description, ID and certificate picture
 * strings, grabbed and finished order counts, a star rating, and the grades taught as TeacherGrade
 * entries. Each has a plain setter and getter, and nothing relates or checks the values.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

public class TeacherInfo {

	public void setGrades(List<TeacherGrade> value) {
		grades = value;
	}
	
	public List<TeacherGrade> getGrades() {
		return grades;
	}
	
	public void setVerifyType(String value) {
		verify_type = value;
	}
	
	public String getVerifyType() {
		return verify_type;
	}
	
	public void setIdPic(String value) {
		id_pic = value;
	}
	
	public String getIdPic() {
		return id_pic;
	}
	
	public void setCertificatePic(String value) {
		certificate_pic = value;
	}
	
	public String getCertificatePic() {
		return certificate_pic;
	}
	
	public void setVerifyDesc(String value) {
		verify_desc = value;
	}
	
	public String getVerifyDesc() {
		return verify_desc;
	}
	
	public void setOrdersGrabbed(int value) {
		orders_grabbed = value;
	}
	
	public int getOrdersGrabbed() {
		return orders_grabbed;
	}
	
	/**
	 * Writes the order_finished field; the accessor names say Orders while the field name does
	 * not.
	 */
	public void setOrdersFinished(int value) {
		order_finished = value;
	}
	
	public int getOrdersFinished() {
		return order_finished;
	}
	
	public void setStars(int value) {
		stars = value;
	}
	
	public int getStars() {
		return stars;
	}
	
	String verify_type;
	String id_pic;
	String certificate_pic;
	String verify_desc;
	int orders_grabbed;
	int order_finished;
	/**
	 * stars is an int here, unlike the string stars in OrderInfo; it and both order counts read 0
	 * until set.
	 */
	int stars;
	List<TeacherGrade> grades;
	
}
