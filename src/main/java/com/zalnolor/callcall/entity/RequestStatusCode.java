/*
 * Exposes a single read-only int status code, which is 0 unless package code or reflection fills
 * it.
 */
package com.zalnolor.callcall.entity;

public class RequestStatusCode {

	public int getStatusCode() {
		return statusCode;
	}
	
	int statusCode;
}
