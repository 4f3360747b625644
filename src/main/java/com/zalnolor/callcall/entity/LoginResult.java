/*
 * Login response holding the status code, phone, a has-password flag, SSOInfo, user id, auth sign,
 * nick, intro and a UserInfo object, each with a setter and getter that store or return the field
 * unchanged.
 */
package com.zalnolor.callcall.entity;

public class LoginResult {
	int statusCode;
	String phone;
	boolean has_passwd;
	SSOInfo sso_info;
	String userID;
	String authSign;
	String nick;
	String intro;
	
	UserInfo userInfo;
	
	public void setPhone(String value) {
		phone = value;
	}
	public String getPhone() {
		return phone;
	}
	public void setSSOInfo(SSOInfo value) {
		sso_info = value;
	}
	public SSOInfo getSSOInfo() {
		return sso_info;
	}
	public void setStatusCode(int code) {
		statusCode = code;
	}
	public int getStatusCode() {
		return statusCode;
	}
	public void setUserID(String value){
		userID = value;
	}
	public String getUserID(){
		return userID;
	}
	public void setAuthSign(String value){
		authSign = value;
	}
	public String getAuthSign(){
		return authSign;
	}
	public void setUserInfo(UserInfo value){
		userInfo = value;
	}
	public UserInfo getUserInfo(){
		return userInfo;
	}
	public void setNick(String value){
		nick = value;
	}
	public String getNick(){
		return nick;
	}
	public void setIntro(String value){
		intro = value;
	}
	public String getIntro(){
		return intro;
	}
	/**
	 * Maps to has_passwd, which reads false if it was never set.
	 */
	public boolean getHasPassword() {
		return has_passwd;
	}
	public void setHasPassword(boolean hasPassword) {
		this.has_passwd = hasPassword;
	}
}
