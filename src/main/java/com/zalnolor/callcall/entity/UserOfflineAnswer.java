/*
 * Read-only summary of one user's answer to an offline question: the ids, the author's nick and
 * avatar, the answer summary, the topic and question summary, and the collect, up and reply
 * counts. Counts read 0 and the other fields null unless package code or reflection fills them.
 */
package com.zalnolor.callcall.entity;

public class UserOfflineAnswer {

	public String getOffID() {
		return off_id;
	}

	public String getAnswerID() {
		return answer_id;
	}

	public String getAuthorID() {
		return author_id;
	}

	public String getAuthorName() {
		return author_nick;
	}

	public String getAuthorAvatar() {
		return author_avatar;
	}

	public OfflineAnswerSummary getSummary() {
		return summary;
	}

	public String getTopic() {
		return topic;
	}

	public int getCollect() {
		return collect;
	}

	public OfflineQuestionSummary getQ_summary() {
		return q_summary;
	}

	public int getUps() {
		return ups;
	}

	public int getReply() {
		return reply;
	}

	public String getCreateTime() {
		return createTime;
	}

	String off_id, answer_id, author_id, author_nick, author_avatar;
	OfflineAnswerSummary summary;
	String topic;
	int collect;
	OfflineQuestionSummary q_summary;
	int ups, reply;
	String createTime;
}
