/*
 * Read-only summary with two boolean flags, image and voice, and a text string, each returned by a
 * getter.
 */
package com.zalnolor.callcall.entity;

public class OfflineAnswerSummary {
	boolean image;
	boolean voice;
	String text;
	
	public boolean isVoice() {
		return voice;
	}
	public boolean isImage() {
		return image;
	}
	public String getText() {
		return text;
	}
}
