package com.zalnolor.callcall.entity;

/**
 * The teacher of an order or a chat message. level is a whole number in text.
 */
public class T_info {
	String nick;
	String avatar;
	String level;

	public String getNick() {
		return nick;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getLevel() {
		return level;
	}
}
