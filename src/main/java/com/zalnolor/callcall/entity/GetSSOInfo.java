/*
 * Response holding a status code and an SSOInfo object kept in the sso_info field, each with a
 * setter and getter.
 */
package com.zalnolor.callcall.entity;

public class GetSSOInfo {
	int statusCode;
	SSOInfo sso_info;
	
	public void setSSOInfo(SSOInfo value) {
		sso_info = value;
	}
	public SSOInfo getSSOInfo() {
		return sso_info;
	}
	public void setStatusCode(int code){
		statusCode = code;
	}
	public int getStatusCode(){
		return statusCode;
	}
}
