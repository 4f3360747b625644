/*
 * Read-only user id, nick and avatar strings, each null until filled by package code or
 * reflection.
 */
package com.zalnolor.callcall.entity;

public class OfflineUserInfo {

	public String getUserID() {
		return userID;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	String userID, nick, avatar;
}
