/*
 * Response with a status code and a list of VirtualOrderInfo orders.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

public class GetMoneyOrderListRes {
	int statusCode;
	List<VirtualOrderInfo> orderList;
	
	public void setStatusCode(int value) {
		statusCode = value;
	}
	public int getStatusCode() {
		return statusCode;
	}
	public List<VirtualOrderInfo> getOrderList() {
		return orderList;
	}
	
	/**
	 * Although it is named List, this method acts as the order-list setter: it stores the given
	 * reference as orderList.
	 */
	public void List(List<VirtualOrderInfo> orderList) {
		this.orderList = orderList;
	}
}
