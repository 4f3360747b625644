/*
 * Event id constants for the analytics onEvent wrappers, each equal to its own name.
 */
package com.zalnolor.call.umeng;

public class UmengEvent {
	public static final String User_Register = "User_Register";
	public static final String user_login = "user_login";
	
}
