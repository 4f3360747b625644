/*
 * Lets bound clients publish messages and observe incoming ones.
 */
package com.zalnolor.mqtt;

import java.util.Observer;

public interface IMQTTService {
	public void sendMessage(String message);
	public void addObserver(Observer o);
}
