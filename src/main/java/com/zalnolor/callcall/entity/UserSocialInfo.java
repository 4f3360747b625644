/*
 * Read-only social profile: user id, nick, avatar and intro, following and follower counts, up and
 * collect counts, and a followed flag. All counts read 0 and the flag false when unset.
 */
package com.zalnolor.callcall.entity;

public class UserSocialInfo {

	public String getUserID() {
		return userID;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getIntro() {
		return intro;
	}

	public int getFollowing() {
		return following;
	}

	public int getFollowers() {
		return followers;
	}

	public boolean isFollowed() {
		return followed;
	}

	public int getUps() {
		return ups;
	}

	public int getCollect() {
		return collect;
	}

	int following, followers;
	boolean followed;
	int ups, collect;
	String userID, nick, intro, avatar;
}
