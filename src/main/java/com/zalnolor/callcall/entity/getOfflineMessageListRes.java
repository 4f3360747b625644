/*
 * Response pairing a status code with a list of OfflineMessage entries, both read-only through
 * getters.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

public class getOfflineMessageListRes {

	public int getStatusCode() {
		return statusCode;
	}

	public List<OfflineMessage> getMessageList() {
		return list;
	}

	List<OfflineMessage> list;
	int statusCode;
}
