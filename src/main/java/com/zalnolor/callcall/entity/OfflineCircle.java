/*
 * Holds one circle feed item: a type, a user and time, the ids of the related post, answer and
 * reply, author data, question and answer summaries, tags, topic, counters and per-user flags.
 * Every field has a getter only, so nothing in this class assigns them; unset counters read as 0,
 * flags as false and object fields as null.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

/**
 * 用户圈子消息实体
 */
public class OfflineCircle {
	
	String type;
	OfflineUserInfo userInfo;
	String time;
	
	String off_id;
	String answer_id;
	String answer_reply_id;
	String msg;

	String author_id;
	String author_nick;
	String author_avatar;

	int reply;
	boolean replied;
	
	OfflineQuestionSummary q_summary;
	OfflineAnswerSummary summary;
	
	List<String> tag;
	String topic;
	int collect; // 收藏数
	int watch; // 被围观数
	int visit; // 访问量
	int ups; // 赞成数
	int downs; // 反对数
	boolean up; // 是否赞成
	boolean down; // 是否反对
	boolean watched; /// 是否围观
    boolean collected;
    
    /**
     * userID, nick and avatar are separate from both the author_* fields and userInfo; their
     * getters return each set independently.
     */
    String userID;
    String nick;
    String avatar;
    
	public String getType() {
		return type;
	}
	public OfflineUserInfo getUserInfo() {
		return userInfo;
	}
	public String getTime() {
		return time;
	}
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
	public String getAuthorNick() {
		return author_nick;
	}
	public String getAuthorAvatar() {
		return author_avatar;
	}
	/**
	 * Returns q_summary, an OfflineQuestionSummary, whereas getSummary returns the answer summary.
	 */
	public OfflineQuestionSummary getQuestionSummary() {
		return q_summary;
	}
	public OfflineAnswerSummary getSummary() {
		return summary;
	}
	public String getMsg() {
		return msg;
	}
	public List<String> getTag() {
		return tag;
	}
	public String getTopic() {
		return topic;
	}
	public String getUserID() {
		return userID;
	}
	public String getNick() {
		return nick;
	}
	public String getAvatar() {
		return avatar;
	}
	public int getCollect() {
		return collect;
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
	public int getUps() {
		return ups;
	}
	public int getDowns() {
		return downs;
	}
	public boolean isUp() {
		return up;
	}
    public boolean isDown() {
		return down;
	}
    public boolean isWatched() {
		return watched;
	}
    public boolean isCollected() {
		return collected;
	}
    public boolean isReplied() {
		return replied;
	}
}
