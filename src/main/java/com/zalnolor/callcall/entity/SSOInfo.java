/*
 * Holds QQ sign-on details as one QQSSOInfo, which is null until setqq is called.
 */
package com.zalnolor.callcall.entity;

public class SSOInfo {
	private QQSSOInfo qq;
	
	public void setqq(QQSSOInfo value) {
		qq = value;
	}
	
	public QQSSOInfo getqq() {
		return qq;
	}
}
