/*
 * Defines two string event-id constants, each equal to its own name.
 */
package com.zalnolor.callcall.umeng;

public class UmengEvent {
	
	public static final String User_Register = "User_Register";
	public static final String	user_login = "user_login";
	
}
