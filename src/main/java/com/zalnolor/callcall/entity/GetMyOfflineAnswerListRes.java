/*
 * Response carrying a status code and a list of UserOfflineAnswer items; the fields have getters
 * only and no setters in this class.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

/**
 * 我的 圈子 列表返回
 *
 */
public class GetMyOfflineAnswerListRes {
	int statusCode;
	List<UserOfflineAnswer> list;

	public int getStatusCode() {
		return statusCode;
	}
	
	public List<UserOfflineAnswer> getMyOfflineAnswerList() {
		return list;
	}
}
