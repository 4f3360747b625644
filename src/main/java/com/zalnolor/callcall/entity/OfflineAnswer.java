/*
 * Describes one answer with its ids, author, summary, message list, vote counts and flags, reply
 * and collect counts, creation time and deletion flag. The ids, author data, summary, messages,
 * reply count, creation time and delete flag have getters only; the vote counts, up/down flags,
 * collect count and collected flag also have setters, so they can be changed in place after
 * loading.
 */
package com.zalnolor.callcall.entity;

import java.util.List;

public class OfflineAnswer {
	OfflineAnswerSummary summary;
	List<OfflineAnswerMessage> msg;
	String off_id;
	String answer_id;
	String author_id;
	String author_nick;
	String author_avatar;
	int ups;
	int downs;
	boolean up;
	boolean down;
	int reply;
	int collect;
	String createTime;
	boolean delete;
    boolean collected;
    	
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
	public List<OfflineAnswerMessage> getAnswerMsg() {
		return msg;
	}
	/**
	 * setUps and setDowns only overwrite the counts; they neither read nor change the up and down
	 * flags, so callers must keep the counts and flags consistent themselves.
	 */
	public void setUps(int ups) {
		this.ups = ups;
	}
	public int getUps() {
		return ups;
	}
	public void setDowns(int downs) {
		this.downs = downs;
	}
	public int getDowns() {
		return downs;
	}
	public void setUp(boolean up) {
		this.up = up;
	}
    public boolean isUp() {
		return up;
	}
	public void setDown(boolean down) {
		this.down = down;
	}
    public boolean isDown() {
		return down;
	}
	public int getReply() {
		return reply;
	}
	public void setCollect(int num) {
		collect = num;
	}
	public int getCollect() {
		return collect;
	}
	public String getCreateTime() {
		return createTime;
	}
	public boolean isDelete() {
		return delete;
	}
	public void setCollected(boolean collected) {
		this.collected = collected;
	}
	public boolean isCollected() {
		return collected;
	}
}
