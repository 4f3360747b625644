/*
 * Describes one offline question: its off_id, author, grade, subject, summary, message list, tags,
 * string timestamps, counters and status flags. Most fields have only getters. Setters exist just
 * for the question summary, the watch count and the watched flag, so these are the only values
 * other code can change after the object is filled.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

public class OfflineQuestion {

	public String getOffID() {
		return off_id;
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

	public String getGrade() {
		return grade;
	}

	public String getSubject() {
		return subject;
	}

	public void setQuestionSummary(OfflineQuestionSummary value) {
		q_summary = value;
	}

	public OfflineQuestionSummary getQuestionSummary() {
		return q_summary;
	}

	public List<OfflineQuestionMessage> getQuestionMsg() {
		return q_msg;
	}

	public List<String> getTag() {
		return tag;
	}

	public String getOrderID() {
		return o_id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getLastReplyTime() {
		return lastReplyTime;
	}

	public String getLastReplyID() {
		return lastReplyID;
	}

	public int getCollect() {
		return collect;
	}

	public void setWatch(int watch) {
		this.watch = watch;
	}

	public int getWatch() {
		return watch;
	}

	public int getVisit() {
		return visit;
	}

	public int getReply() {
		return reply;
	}

	public boolean isDelete() {
		return delete;
	}

	/**
	 * setWatched and setWatch are independent: flipping the flag does not change the watch count,
	 * so callers that want the two to agree must update both.
	 */
	public void setWatched(boolean watched) {
		this.watched = watched;
	}

	public boolean isWatched() {
		return watched;
	}

	public boolean isCollected() {
		return collected;
	}

	public String getStatus() {
		return status;
	}

	public String getJudgeTime() {
		return judgeTime;
	}

	public String getJudgeAnswerID() {
		return judgeAnswerID;
	}

	public String getTopic() {
		return topic;
	}

	String off_id;
	String author_id, author_nick, author_avatar, grade, subject;
	OfflineQuestionSummary q_summary;
	List<OfflineQuestionMessage> q_msg;
	List<String> tag;
	/**
	 * Times are kept as the strings supplied; nothing here parses, orders or compares them.
	 */
	String createTime, updateTime, lastReplyTime;
	String o_id;
	String judgeTime, judgeAnswerID, topic, lastReplyID;
	/**
	 * Counters read 0 and the boolean flags read false when the source left them unset.
	 */
	int collect, visit, reply, watch;
	boolean delete, watched, collected;
	String status;
	
	
}
