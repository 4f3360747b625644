/*
 * Response with a status code and a list of OfflineFollower entries; it has only getters, so
 * nothing in this class fills the fields.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

public class GetFollowerRes {
	int statusCode;
	List<OfflineFollower> list;

	public int getStatusCode() {
		return statusCode;
	}
	public List<OfflineFollower> getFollowerList() {
		return list;
	}
}
