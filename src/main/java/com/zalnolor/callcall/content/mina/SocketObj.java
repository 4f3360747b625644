/*
 * Pairs an action string with a Content payload; both stay null until set.
 */
package com.zalnolor.callcall.content.mina;

public class SocketObj {
	String action;
	Content content;
	
	public void setAction(String s){
		action=s;
	}
	public String getAction(){
		return action;
	}
	public void setContent(Content cxt){
		content=cxt;
	}	
	public Content getContent(){
		return content;
	}		
}
