/*
 * Response pairing a status code with an integer money amount; both read as zero until set.
 */
package com.zalnolor.callcall.entity;

public class GetMoneyRes {
	int statusCode;
	int money;
	
	public void setStatusCode(int value) {
		statusCode = value;
	}
	public int getStatusCode() {
		return statusCode;
	}
	public int getMoney(){
		return money;
	}
	public void setMoney(int money){
		this.money = money;
	}
}
