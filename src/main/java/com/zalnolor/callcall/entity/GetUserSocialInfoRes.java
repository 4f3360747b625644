/*
 * Read-only holder for a status code and a UserSocialInfo object.
 */
package com.zalnolor.callcall.entity;

public class GetUserSocialInfoRes {
	UserSocialInfo info;
	int statusCode;
	
	public UserSocialInfo getSocialInfo(){
		return info;
	}
	public int getStatusCode(){
		return statusCode;
	}
}
