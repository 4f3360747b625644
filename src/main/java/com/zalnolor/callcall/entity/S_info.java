/*
 * Holds name, nick, given name, family name and avatar strings. Only name and avatar have
 * accessors, so the other three can be reached only from code in this package.
 */
package com.zalnolor.callcall.entity;

public class S_info {
	String name;
	String nick;
	String given_name;
	String family_name;
	String avatar;

	
	public void setAvatar(String value) {
		avatar = value;
	}
	
	public String getAvatar() {
		return avatar;
	}
	
	public void setName(String value) {
		name = value;
	}
	
	public String getName() {
		return name;
	}
}
