/*
 * Read-only view of one offline message: the sender's id, nick and avatar, a type string, the
 * question it concerns (off_id, topic, question summary), the answer and reply it points to,
 * message text and a link. Fields are package-private with getters only, so only code in this
 * package or reflection can fill them.
 */
package com.zalnolor.callcall.entity;

public class OfflineMessageDetail {
	
	String u_id;
	String nick, avatar;
	
	String type;
	
	String off_id;
	String topic;
	
	String answer_id;
	OfflineQuestionSummary q_summary;
	OfflineAnswerSummary summary;
	
	String answer_reply_id;
	String msg, content;


	public String getUserID() {
		return u_id;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getType() {
		return type;
	}

	public String getOffID() {
		return off_id;
	}

	public String getTopic() {
		return topic;
	}

	public String getAnswerID() {
		return answer_id;
	}

	public OfflineQuestionSummary getQuestionSummary() {
		return q_summary;
	}

	public OfflineAnswerSummary getSummary() {
		return summary;
	}

	public String getAnswerReplyID() {
		return answer_reply_id;
	}

	public String getMsg() {
		return msg;
	}

	public String getContent() {
		return content;
	}

	public String getLink() {
		return link;
	}




	String link;
	
}
