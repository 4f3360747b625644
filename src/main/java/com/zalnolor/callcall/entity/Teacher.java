/*
 * Teacher record with a user type, nick, phone, teacher id and a nested UserInfo, each exposed
 * through a setter and getter.
 */
package com.zalnolor.callcall.entity;

public class Teacher {
	String userType;
	/**
	 * t_id is read and written through getTid and setTid; userInfo stays null until setUserInfo is
	 * called.
	 */
	String nick, phone, t_id;
	UserInfo userInfo;
	public void setNick(String value) {
		nick = value;
	}
	
	public String getNick() {
		return nick;
	}
	
	public void setPhone(String value) {
		phone = value;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public void setUserInfo(UserInfo value) {
		userInfo = value;
	}
	
	public UserInfo getUserInfo() {
		return userInfo;
	}	

	public void setUserType(String value) {
		userType = value;
	}
	
	public String getUserType() {
		return userType;
	}
	
	public void setTid(String value) {
		t_id = value;
	}
	
	public String getTid() {
		return t_id;
	}
	
}
