/*
 * Wraps one UserInfo behind a setter and getter; getUserInfo returns null until setUserInfo is
 * called.
 */
package com.zalnolor.callcall.entity;

public class OfflineQAComments {

	public void setUserInfo(UserInfo value) {
		mUserInfo = value;
	}
	
	public UserInfo getUserInfo() {
		return mUserInfo;
	}
	
	private UserInfo mUserInfo;
	
}
