/*
 * Read-only holder for a status code and a list of tag strings.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

/**
 * 标签搜索
 */
public class GetOfflineTagsRes {
	int statusCode;
	List<String> tags;

	public int getStatusCode() {
		return statusCode;
	}

	public List<String> getOfflineTags() {
		return tags;
	}
}
