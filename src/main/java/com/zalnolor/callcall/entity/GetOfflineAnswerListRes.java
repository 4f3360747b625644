/*
 * Read-only holder for a status code and a list of OfflineAnswer items, read through
 * getOfflineAnswerList.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

/**
 * 圈子帖子 返回
 *
 */
public class GetOfflineAnswerListRes {
	int statusCode;
	List<OfflineAnswer> list;

	public int getStatusCode() {
		return statusCode;
	}
	
	public List<OfflineAnswer> getOfflineAnswerList() {
		return list;
	}
}
