/*
 * Describes one image by its local path, its upload path and an orientation string; both paths
 * start as empty strings and orientation starts as null.
 */
package com.zalnolor.callcall.entity;

public class ImageEntity {
	String uploadPath = "";
	String orientation;
	String localPath = "";
	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getUploadPath() {
		return uploadPath;
	}
	 
	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
