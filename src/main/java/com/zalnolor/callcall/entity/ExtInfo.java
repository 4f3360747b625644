/*
 * Holds a list of invitation codes; its accessors are package-private, so only classes in this
 * package can call them.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

public class ExtInfo {
	List<String> invitation_code = null; // 邀请码列表
	void setInvitationCode(List<String> value) {
		invitation_code = value;
	}
	List<String> getInvitationCode() {
		return invitation_code;
	}
}
