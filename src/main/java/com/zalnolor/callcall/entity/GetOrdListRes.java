/*
 * Response with a status code and a list of OrderInfo entries, each with a setter and getter;
 * setOrdList keeps the caller's list reference.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

public class GetOrdListRes {
	int statusCode;
	List<OrderInfo> ordList;
	
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int value) {
		statusCode = value;
	}
	public List<OrderInfo> getOrdList() {
		return ordList;
	}
	public void setOrdList(List<OrderInfo> value) {
		ordList = value;
	}
}
