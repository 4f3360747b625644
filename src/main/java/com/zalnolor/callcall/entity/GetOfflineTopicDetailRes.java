/*
 * Read-only holder for a status code and a single OfflineQuestion detail.
 */
package com.zalnolor.callcall.entity;

/**
 * nscs 帖子 详细内容返回
 *
 */
public class GetOfflineTopicDetailRes {
	int statusCode;
	OfflineQuestion detail;
	public int getStatusCode() {
		return statusCode;
	}
	public OfflineQuestion getDetail() {
		return detail;
	}
}
