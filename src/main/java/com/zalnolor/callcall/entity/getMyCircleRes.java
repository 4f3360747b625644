/*
 * Response pairing a status code with a list of OfflineCircle entries, both read-only through
 * getters.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

public class getMyCircleRes {

	public int getStatusCode() {
		return statusCode;
	}

	public List<OfflineCircle> getMyCircleList() {
		return list;
	}
	
	List<OfflineCircle> list;
	int statusCode;
	
}
