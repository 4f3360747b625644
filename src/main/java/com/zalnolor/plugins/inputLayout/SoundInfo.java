/*
 * Holds data for one recorded sound: a local file path, an upload path (both empty strings until
 * set) and a record time that defaults to 0.
 */
package com.zalnolor.plugins.inputLayout;

public class SoundInfo {

	String filePath = "";
	String uploadPath = "";
	int recordTime;
	
	public void setFilePath(String value) {
		filePath = value;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public void setUploadPath(String value) {
		uploadPath = value;
	}
	
	public String getUploadPath() {
		return uploadPath;
	}
	
	public void setRecordTime(int value) {
		recordTime = value;
	}
	
	public int getRecordTime() {
		return recordTime;
	}
}
