/*
 * An Android service that holds one MQTT connection and relays messages between it and bound
 * components. Creation builds the binder and observable, then runs connection setup, which sets
 * the broker host, a hashed client id, keep-alive and a last-will disconnect message before
 * connecting. Once connected, the listener publishes a connect message and, on the first connect
 * only, subscribes to a topic named by the client id; each message received is passed to
 * registered observers. Bound clients publish through the binder, and destroying the service
 * publishes a disconnect message before closing the connection.
 */
package com.zalnolor.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.util.MD5;
import com.umeng.message.UmengRegistrar;

import java.net.URISyntaxException;
import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EService;
import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.fusesource.mqtt.client.Tracer;
import org.fusesource.mqtt.codec.MQTTFrame;

@EService
public class MQTTService extends Service {
	
	private Context mContext;
	/**
	 * Cleared once onConnected has issued the subscription, so later connects do not subscribe
	 * again.
	 */
	private boolean mInitConnection = true;
	
	/**
	 * The same binder instance is returned to every bind, so all clients share one observable and
	 * connection.
	 */
	IBinder mBinder;
	private MyObservable mObservable;
	
	private MQTT mMqtt;
	CallbackConnection mConnection;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mContext = this;
		
		if(mBinder == null){
			mBinder = new MQTTBinder();
		}
		if(mObservable == null){
			mObservable = new MyObservable();
		}
		
		initConnection();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Background
	public void initConnection() {
		mMqtt = new MQTT();
		try {
			mMqtt.setHost(CommonUtil.MQTT_SERVER_ADDRESS, CommonUtil.MQTT_PORT);
			device_token = UmengRegistrar.getRegistrationId(mContext);
			// The user id followed by the current time in milliseconds, hashed with MD5.getMD5
			// using Length16, gives each setup a fresh client id.
			client_id = String.valueOf(CommonUtil.getUserId(this)) + System.currentTimeMillis();
			client_id = MD5.getMD5(client_id, MD5.MD5Lenth.Length16);
			mMqtt.setClientId(client_id);
			// A clean session makes the broker drop any stored state for this client id on this
			// first connect.
			mMqtt.setCleanSession(true);
			mMqtt.setKeepAlive((short)90);
			// If the broker loses the client without a clean disconnect, it publishes this
			// retained disconnect message for the user to byserver at QoS 2.
			mMqtt.setWillTopic("byserver");
			String message = "{\"action\":\"disconnect\",\"content\":{\"uid\":\""+CommonUtil.getUserId(MQTTService.this)+"\"}}";
			mMqtt.setWillMessage(message);
			mMqtt.setWillQos(QoS.EXACTLY_ONCE);
			mMqtt.setWillRetain(true);
			mMqtt.setTracer(mTracer);
			
			// Connection events go to mConnectListener; the connect result goes to
			// mConnectCallback, which only logs.
			mConnection = mMqtt.callbackConnection();
			mConnection.listener(mConnectListener);
			mConnection.connect(mConnectCallback);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Listener mConnectListener = new Listener() {
		
		@Override
		public void onPublish(UTF8Buffer topic, Buffer body, Runnable ack) {
			Log.e("CallbackConnection listener", "onPublish");
			// The body is decoded with the platform default charset.
			String message = new String(body.toByteArray());
			Log.e("CallbackConnection listener", "onPublish : topic="+topic.toString()+", body="+message);
			// Observers get the raw body string; the acknowledgement runs only after they return,
			// so an exception thrown by an observer skips it.
			mObservable.notifyChanged(message);
			ack.run();
		}
		
		@Override
		public void onFailure(Throwable value) {
			Log.e("CallbackConnection listener", "onFailure");
			Log.e("CallbackConnection listener", "onFailure : value="+value.getMessage());
		}
		
		@Override
		public void onDisconnected() {
			Log.e("CallbackConnection listener", "onDisconnected");
			// Changes the setting on mMqtt, so any later connect made from it asks the broker to
			// keep session state.
			mMqtt.setCleanSession(false);
		}
		
		@Override
		public void onConnected() {
			Log.e("CallbackConnection listener", "onConnected");
			// Sent on every connect, reconnects included, announcing the user id and client id
			// through the binder's publish.
			String message = "{\"action\":\"connect\",\"content\":{\"uid\":\""+CommonUtil.getUserId(mContext)+"\", \"token\":\""+client_id+"\"}}";
			((MQTTBinder)mBinder).sendMessage(message);
			
			// subscribe to the client's own topic only on the first connect
			if(mInitConnection){
				// Subscribes at QoS 2 to the topic named by the client id.
				Topic[] topics = {new Topic(client_id, QoS.EXACTLY_ONCE)};
				mConnection.subscribe(topics, mSubscribeCallback);
				mInitConnection = false;
			}
		}
	};
	
	private Tracer mTracer = new Tracer(){
		@Override
		public void onReceive(MQTTFrame frame) {
			Log.e("MQTT init tracer", "onReceive: " + frame);
	    }
		@Override
	    public void onSend(MQTTFrame frame) {
			Log.e("MQTT init tracer", "onSend: " + frame);
	    }
		@Override
	    public void debug(String message, Object... args) {
			// The incoming message is used as the format string for args.
			Log.e("MQTT init tracer", String.format("debug: "+message, args));
	    }
	};
	
	private Callback<Void> mConnectCallback = new Callback<Void>(){
		@Override
		public void onFailure(Throwable value) {
			Log.e("CallbackConnection connect", "onFailure");
		}
		@Override
		public void onSuccess(Void value) {
			Log.e("CallbackConnection connect", "onSuccess");
		}
	};
	private Callback<Void> mDisconnectCallback = new Callback<Void>(){
		@Override
		public void onFailure(Throwable value) {
			Log.e("CallbackConnection disconnect", "onFailure");
		}
		@Override
		public void onSuccess(Void value) {
			Log.e("CallbackConnection disconnect", "onSuccess");
		}
	};
	private Callback<byte[]> mSubscribeCallback = new Callback<byte[]>(){
		@Override
		public void onSuccess(byte[] qoses) {
			Log.e("CallbackConnection subscribe", "onSuccess");
		}
		@Override
		public void onFailure(Throwable value) {
			Log.e("CallbackConnection subscribe", "onFailure");
		}
	};
	
	/**
	 * setChanged is needed first, because Observable skips notifyObservers when the changed flag
	 * is not set.
	 */
	public class MyObservable extends Observable{
		public void notifyChanged(Object object) {
			this.setChanged();
			this.notifyObservers(object);
		}
	}
	
	/**
	 * client_id is set in initConnection and reused by onConnected for the connect message and
	 * subscription topic.
	 */
	private String device_token, client_id;
	
	public class MQTTBinder extends Binder implements IMQTTService{
		
		/**
		 * Returns the enclosing service instance; package-private, so only code in this package
		 * can reach it.
		 */
		MQTTService getService(){
			Log.i("TAG", "getService ---> " + MQTTService.this);
			return MQTTService.this;
		}
		
		@Override
		public void sendMessage(final String msg) {
			// Without a connection the message is dropped and a new connection setup starts
			// instead.
			if(mConnection != null){
				Log.e("MQTTBinder sendMessage","msg : "+ msg);
				// Published retained at QoS 2 to byserver; on success observers receive the string
				// onSuccess, not the sent message.
				mConnection.publish("byserver", msg.getBytes(),QoS.EXACTLY_ONCE, true,new Callback<Void>(){
					@Override
					public void onSuccess(Void value) {
						Log.e("MQTTBinder sendMessage","onSuccess");
						mObservable.notifyChanged("onSuccess");
					}
					@Override
					public void onFailure(Throwable value) {
						Log.e("MQTTBinder sendMessage","onFailure");
					}
				});
				
			}else{
				Log.e("MQTTBinder sendMessage","mConnection = null");
				initConnection();
			}
			
		}
		
		@Override
		public void addObserver(Observer observer) {
			mObservable.addObserver(observer);
		}
		
		/**
		 * Not part of IMQTTService, so callers need an MQTTBinder reference to remove an observer.
		 */
		public void removeObserver(Observer observer){
			mObservable.deleteObserver(observer);
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Same payload as the will message; the connection is closed whether this publish
			// succeeds or fails.
			String message = "{\"action\":\"disconnect\",\"content\":{\"uid\":\""+CommonUtil.getUserId(this)+"\"}}";
			mConnection.publish("byserver", message.getBytes(),QoS.EXACTLY_ONCE, true,new Callback<Void>(){
				@Override
				public void onSuccess(Void value) {
					Log.e("MQTTBinder sendMessage","onSuccess");
					mConnection.disconnect(mDisconnectCallback);
				}
				@Override
				public void onFailure(Throwable value) {
					Log.e("MQTTBinder sendMessage","onFailure");
					mConnection.disconnect(mDisconnectCallback);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
