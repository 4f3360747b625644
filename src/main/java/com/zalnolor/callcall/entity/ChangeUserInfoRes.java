/*
 * Response holder for a user-info change: a status code, the nick and a UserInfo object, each with
 * a setter and getter.
 */
package com.zalnolor.callcall.entity;

public class ChangeUserInfoRes {
	String nick;
	UserInfo userInfo;
	int statusCode;
	
	public void setStatusCode(int code){
		statusCode = code;
	}
	public int getStatusCode(){
		return statusCode;
	}
	public void setNick(String value){
		nick = value;
	}
	public String getNick(){
		return nick;
	}
	public void setUserInfo(UserInfo value){
		userInfo = value;
	}
	public UserInfo getUserInfo(){
		return userInfo;
	}
}
