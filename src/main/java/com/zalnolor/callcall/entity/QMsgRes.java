/*
 * Pairs a file type string with a file path string through setter and getter pairs; both are null
 * until set.
 */
package com.zalnolor.callcall.entity;

public class QMsgRes {
	private String mFileType;
	private String mFilePath;
	
	public String getFileType() {
		return mFileType;
	}
	
	public void setFileType(String value) {
		mFileType = value;
	}
	
	public String getFilePath() {
		return mFilePath;
	}
	
	public void setFilePath(String value) {
		mFilePath = value;
	}
}
