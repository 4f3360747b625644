/*
 * Result of creating an order: a status code and the new order's id, stored in o_id and exposed as
 * getOId.
 */
package com.zalnolor.callcall.entity;

public class GenOrderRes {
	int statusCode;
	String o_id;
	
	public void setStatusCode(int value) {
		statusCode = value;
	}
	public int getStatusCode() {
		return statusCode;
	}
	public void setOId(String value) {
		o_id = value;
	}
	public String getOId() {
		return o_id;
	}
}
