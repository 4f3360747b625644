/*
 * Read-only holder for a status code and a list of OfflineQuestion items, returned by
 * getOfflineTopicList.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

/**
 * nscs 帖子返回
 *
 */
public class GetOfflineTopicListRes {
	int statusCode;
	List<OfflineQuestion> list;
	public int getStatusCode() {
		return statusCode;
	}
	public List<OfflineQuestion> getOfflineTopicList() {
		return list;
	}
}
