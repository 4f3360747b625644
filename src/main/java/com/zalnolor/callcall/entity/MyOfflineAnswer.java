/*
 * Read-only holder for one answer record with its counters and two summaries; nothing here sets
 * the fields, so only code in the same package or reflection-based mapping can fill them, and
 * callers read them through the getters.
 */
package com.zalnolor.callcall.entity;

/**
 * @description:我发起的约看的答案
 */

public class MyOfflineAnswer {
    String  off_id;
    String answer_id;
    String author_id;
    String topic;
    /**
     * Counts default to 0 when never set.
     */
    int collect;
    int ups;
    int reply;
    /**
     * Kept as a string, never parsed here.
     */
    String createTime;
    /**
     * Both summaries stay null unless filled in.
     */
    OfflineAnswerSummary summary;
    OfflineQuestionSummary q_summary;

    public String getOffID(){
        return off_id;
    }
    public String getAnswerID(){
        return answer_id;
    }
    public String getAuthorID(){
        return author_id;
    }
    public OfflineAnswerSummary getSummary(){
        return summary;
    }
    public String getTopic(){
        return topic;
    }
    public int getCollect(){
        return collect;
    }
    public OfflineQuestionSummary getQ_summary(){
        return q_summary;
    }
    public int getUps(){
        return ups;
    }
    public int getReply(){
        return reply;
    }
    public String getCreateTime(){
        return createTime;
    }
}
