/*
 * Holds a QQ sign-on result: avatar, openid, token, nick and expire, each a string with its own
 * setter and getter. expire stays a string, so nothing here checks or converts it; callers must
 * parse it themselves.
 */
package com.zalnolor.callcall.entity;

public class QQSSOInfo {
	String avatar;
	public void setAvatar(String value) {
		avatar = value;
	}
	
	public String getAvatar() {
		return avatar;
	}
	
	String openid;
	public void setOpenid(String value) {
		openid = value;
	}

	public String getOpenid() {
		return openid;
	}
	
	String token;
	public void setToken(String value) {
		token = value;
	}

	public String getToken() {
		return token;
	}
	
	String nick;
	public void setNick(String value) {
		nick = value;
	}

	public String getNick() {
		return nick;
	}
	
	String expire;
	public void setExpire(String value) {
		expire = value;
	}

	public String getExpire() {
		return expire;
	}
}
