/*
 * Reply of the share-code request; only code is read, through getCode.
 */
package com.zalnolor.callcall.entity;

public class GetSharedCodeRes {
	int statusCode;
	String code;

	public String getCode() {
		return code;
	}
}
