/*
 * Read-only summary of question content: text, a voice string with an int time, an image string
 * and its orientation string; time reads 0 when unset.
 */
package com.zalnolor.callcall.entity;

public class OfflineQuestionSummary {

	public String getText() {
		return text;
	}

	public String getVoice() {
		return voice;
	}

	public int getTime() {
		return time;
	}

	public String getImage() {
		return image;
	}

	public String getOrientation() {
		return orientation;
	}

	String text, voice;
	int time;
	String image;
	String orientation;
	
}
