/*
 * Read-only holder for a status code and one OrderInfo.
 */
package com.zalnolor.callcall.entity;

public class GetOrderDetailRes {
	int statusCode;
	OrderInfo orderInfo;
	
	public int getStatusCode(){
		return statusCode;
	}
	public OrderInfo getOrderInfo(){
		return orderInfo;
	}
}
