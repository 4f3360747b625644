/*
 * One reply to an answer, keyed by off_id, answer_id and answer_reply_id, with the author's id,
 * nick and avatar, the message, its creation time, an up count and delete and up flags. Only
 * getters exist, so package code or reflection fills the values; ups reads 0 and the flags false
 * when unset.
 */
package com.zalnolor.callcall.entity;

public class OfflineReply {

	public String getOffID() {
		return off_id;
	}

	public String getAnswerID() {
		return answer_id;
	}

	public String getAnswerReplyID() {
		return answer_reply_id;
	}

	public String getAuthorID() {
		return author_id;
	}

	public String getMsg() {
		return msg;
	}

	public int getUps() {
		return ups;
	}

	public String getCreateTime() {
		return createTime;
	}

	public boolean isDelete() {
		return delete;
	}

	public boolean isUp() {
		return up;
	}

	public String getAuthorNick() {
		return author_nick;
	}

	public String getAuthorAvatar() {
		return author_avatar;
	}

	String off_id, answer_id, answer_reply_id, author_id, msg, createTime, author_nick, author_avatar;
	int ups;
	boolean delete, up;
	
}
