/*
 * Builds JSON messages for the MQTT channel and hands each to MQTTManager's singleton to send on
 * its own thread. Each method fills a SocketObj with an action and a Content, except build, which
 * wraps an OrderInfo in a hand-written envelope. Optional arguments left null are not set, so
 * Gson's default leaves those fields out.
 */
package com.zalnolor.callcall.socketInterface;

import android.content.Context;

import com.google.gson.Gson;
import com.zalnolor.callcall.content.mina.Content;
import com.zalnolor.callcall.content.mina.SocketObj;
import com.zalnolor.callcall.entity.OrderInfo;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.mqtt.MQTTManager;
import com.zalnolor.util.NLog;
import com.zalnolor.util.SystemUtil;

public class SocketInterfaces {
	public void connect(Context context){
		SocketObj sObj = new SocketObj();
		sObj.setAction("connect");
		Content msgContent = new Content();
		msgContent.setFrom(CommonUtil.getUserId(context));
		sObj.setContent(msgContent);
		Gson gson = new Gson();
		String str = gson.toJson(sObj);
		MQTTManager.getInstance().sendMsgOnMqttThread(str);
	}
	
	//send build action for an order
	public void build(Context context,String ordId,String to,String status) {
		OrderInfo ordInfo = new OrderInfo();
		ordInfo.setOId(ordId);
		ordInfo.setTId(to);
		ordInfo.setSId(CommonUtil.getUserId(context));
		if(status != null){
			ordInfo.setStatus(status);
		}
		Gson gson = new Gson();
		// The envelope is written by hand because the content is an OrderInfo rather than a
		// Content, giving {"action":"build","content":{...}}.
		String str = "{\"action\":\"build\",\"content\":" + gson.toJson(ordInfo) + "}";
		NLog.e("socketInterfaces", str);
		MQTTManager.getInstance().sendMsgOnMqttThread(str);
	}
	
	//send message via MQTT
	public void messge(Context context,String ordId,String to,String type,
			String msg,String soundlen,String orientation,String logo) {
		SocketObj sObj = new SocketObj();
		sObj.setAction("msg");
		Content msgContent = new Content();
		msgContent.setOrderid(ordId);
		msgContent.setFrom(CommonUtil.getUserId(context));
		msgContent.setTo(to);
		if (type != null){
			msgContent.setType(type);
		}
		if (msg != null) {
			// A text message gets an id from SystemUtil.genRandom(100) and the current time in
			// milliseconds.
			msgContent.setMessageid(SystemUtil.genRandom(100));
			msgContent.setMessage(msg);
			msgContent.setTime(Long.toString(System.currentTimeMillis()));
		}

		// This check runs after the text branch, so a sound length overwrites the time field: msg
		// "hi" with soundlen "5" sends time "5".
		if(soundlen != null){
			msgContent.setTime(soundlen);
		}
		
		if (orientation != null) {
			msgContent.setOrientation(orientation);
		}
		if (logo != null) {
			msgContent.setLogo(logo);
		}
		sObj.setContent(msgContent);

		Gson gson = new Gson();
		String str = gson.toJson(sObj);
		NLog.e("socketInterfaces", str);
		MQTTManager.getInstance().sendMsgOnMqttThread(str);
	}
	
	//received ack
	public void received(Context context,String ordId,String msgId,String to) {
		SocketObj sObj = new SocketObj();
		// An acknowledgement uses the same "msg" action as a message and is told apart by status
		// "received" and the echoed message id.
		sObj.setAction("msg");
		Content msgContent = new Content();
		msgContent.setOrderid(ordId);
		msgContent.setMessageid(msgId);
		msgContent.setFrom(CommonUtil.getUserId(context));
		msgContent.setTo(to);
		msgContent.setStatus("received");
		sObj.setContent(msgContent);

		Gson gson = new Gson();
		String str = gson.toJson(sObj);
		NLog.e("socketInterfaces", str);
		MQTTManager.getInstance().sendMsgOnMqttThread(str);
	}

	//mark order finished
	public void finished(Context context,String o_id, String s_id){
		SocketObj sObj = new SocketObj();
		sObj.setAction("order");
		Content msgContent = new Content();
		msgContent.setOrderid(o_id);
		// The sender here is the s_id argument, not the stored user id.
		msgContent.setFrom(s_id);
		msgContent.setStatus("finished");
		sObj.setContent(msgContent);

		Gson gson = new Gson();
		String str = gson.toJson(sObj);
		NLog.e("socketInterfaces", str);
		MQTTManager.getInstance().sendMsgOnMqttThread(str);
	}
}
