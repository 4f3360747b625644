package com.zalnolor.callcall.entity;

/**
 * One item of an answer: the same shape as an item of a question.
 */
public class OfflineAnswerMessage extends OfflineQuestionMessage {
}
