/*
 * Carries one order: its identifiers, student and teacher summaries, grade, subject, price
 * strings, status, stars, times and the question and chat message lists, almost all as plain
 * setter and getter pairs. Nothing here validates or converts any value. Because equals and
 * hashCode depend on o_id alone, hash-based sets and maps treat orders with the same o_id as one
 * entry.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

public class OrderInfo {
	/**
	 * _id and o_id are separate fields with separate accessors (setId/getId and setOId/getOId);
	 * only o_id counts toward equality.
	 */
	String _id;
	 /**
	  * create_time backs getCreateTime/setCreateTime, while the separate createTime field backs
	  * getCreateTimeUnix/setCreateTimeUnix, so the two can hold different values.
	  */
	 String create_time;
	 S_info s_info;
	 String grade;
	 /**
	  * Prices are strings; nothing here parses price or addPrice or adds them together.
	  */
	 String addPrice;
	public S_info getS_info() {
		return s_info;
	}

	public void setS_info(S_info s_info) {
		this.s_info = s_info;
	}

	T_info t_info;
	String subject;
	String price;
	String specifyTeacher;
	
	String status;
	String stars;
	String createTime;
	String start_time;
	
	List<ChatMsg> chat_msg;
	public T_info getT_info() {
		return t_info;
	}

	String o_id;
	String s_id;
	String t_id;
	List<QuestionMsg> q_msg;
	
	public void setT_info(T_info t_info) {
		this.t_info = t_info;
	}

	public void setId(String value) {
		_id = value;
	}
	
	public String getId() {
		return _id;
	}
	
	public void setSId(String value) {
		s_id = value;
	}
	
	public String getSId() {
		return s_id;
	}
	
	public void setPrice(String value) {
		price = value;
	}
	
	public String getPrice() {
		return price;
	}
	
	public String getAddPrice() {
		return addPrice;
	}

	public void setAddPrice(String addPrice) {
		this.addPrice = addPrice;
	}

	public void setGrade(String value) {
		grade = value;
	}
	
	public String getGrade() {
		return grade;
	}
	
	public void setSubject(String value) {
		subject = value;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public void setCreateTime(String value) {
		create_time = value;
	}
	
	public String getCreateTime() {
		return create_time;
	}
	
	public void setStatus(String value) {
		status = value;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setQuestionMsgList(List<QuestionMsg> value) {
		q_msg = value;
	}
	
	public List<QuestionMsg> getQuestionMsgList() {
		return q_msg;
	}
	
	public void setTId(String value) {
		t_id = value;
	}
	
	public String getTId() {
		return t_id;
	}
	
	public void setOId(String value) {
		o_id = value;
	}
	
	public String getOId() {
		return o_id;
	}
	
	public void setChatMsgList(List<ChatMsg> value) {
		chat_msg = value;
	}
	
	public List<ChatMsg> getChatMsgList() {
		return chat_msg;
	}

	public void setStars(String value) {
		stars = value;
	}

	public String getStars() {
		return stars;
	}

	public void setCreateTimeUnix(String value) {
		createTime = value;
	}

	public String getCreateTimeUnix() {
		return createTime;
	}

	public void setStartTimeUnix(String value) {
		start_time = value;
	}

	public String getStartTimeUnix() {
		return start_time;
	}

	public void setSpecifyTeacher(String value) {
		specifyTeacher = value;
	}

	public String getSpecifyTeacher() {
		return specifyTeacher;
	}
	
	/**
	 * Two OrderInfo objects are equal only when their o_id strings are equal (two unset ones
	 * included); _id, s_id and the other fields are ignored. The hash follows o_id alone too.
	 */
	@Override
	public boolean equals(Object o) {
        if (o instanceof OrderInfo) {  
        	OrderInfo u = (OrderInfo) o;  
            return this.o_id == null ? u.o_id == null : this.o_id.equals(u.o_id);
        } else {  
            // Reached for null and for any argument that is not an OrderInfo. Object.equals
            // compares identity, and o cannot be this here, so the result is false.
            return super.equals(o);
        }
	}

	@Override
	public int hashCode() {
		// A null o_id hashes to 0, which keeps this consistent with equals treating two null o_id
		// values as equal. For example, two orders with o_id "A" but different _id compare equal
		// and hash alike. Calling setOId on an order already held in a HashSet or used as a map
		// key changes its hash, so later lookups would miss it.
		return o_id == null ? 0 : o_id.hashCode();
	}
}
