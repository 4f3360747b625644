/*
 * Read-only holder for a status code and a list of OfflineReply items, read through
 * getOfflineReplayList.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

/**
 * 圈子帖子 评论返回
 */
public class GetOfflineReplayListRes {
	int statusCode;
	List<OfflineReply> list;

	public int getStatusCode() {
		return statusCode;
	}

	public List<OfflineReply> getOfflineReplayList() {
		return list;
	}
}
