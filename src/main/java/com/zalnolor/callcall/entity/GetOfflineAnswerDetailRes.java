/*
 * Read-only holder for a status code and one OfflineAnswer detail.
 */
package com.zalnolor.callcall.entity;

/**
 * 圈子帖子 详细内容返回
 *
 */
public class GetOfflineAnswerDetailRes {
	int statusCode;
	OfflineAnswer detail;

	public int getStatusCode() {
		return statusCode;
	}
	
	public OfflineAnswer getDetail() {
		return detail;
	}
}
