/*
 * Read-only profile entry for a follower, holding a user id, avatar, nick and intro, each returned
 * by its getter.
 */
package com.zalnolor.callcall.entity;

public class OfflineFollower {
    
    String userID;
    String avatar;
    String nick;
    String intro;
    
	public String getUserID() {
		return userID;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getNick() {
		return nick;
	}
	public String getIntro() {
		return intro;
	}
}
