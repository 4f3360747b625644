/*
 * Keeps one MQTT client connection per process for the signed-in user and relays traffic between
 * it and java.util.Observer instances. connectOnMqttThread builds the connection; when the broker
 * accepts it, onConnectionUp announces the user on byserver, subscribes to a topic named after the
 * client id and flushes queued messages. Incoming payloads and the outcome of every publish are
 * posted as strings to the main thread. Shared fields are guarded by the instance lock, and each
 * callback checks that its connection is still mConnection, so events from a replaced connection
 * change nothing.
 */
package com.zalnolor.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.util.MD5;
import com.zalnolor.util.NLog;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The one MQTT connection of the app, as MQTTService made it: a client id from the MD5 of the user
 * id and the time, a will message, the connect message on byserver that tells the server the
 * user's topic, and the subscription to that topic. Every payload that arrives goes to the
 * observers on the main thread; each publish is followed by "onSuccess" or "onFailure". It is a
 * receiver of connectivity changes, registered by init, and reconnects when the network returns.
 */
public class MQTTManager extends BroadcastReceiver {
    private static final String TAG = "MQTTManager";
    private static final String SERVER_TOPIC = "byserver";
    private static MQTTManager sInstance;
    /**
     * Result sink for the goodbye publish and the disconnect in disconnect, whose outcome nothing
     * waits for.
     */
    private static final Callback<Void> IGNORE = new Callback<Void>() {
        @Override
        public void onSuccess(Void value) {
        }

        @Override
        public void onFailure(Throwable value) {
        }
    };

    /**
     * Bound to the main looper, so observers run on the UI thread whichever thread the client
     * calls back on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final MessageObservable mObservable = new MessageObservable();
    /** Messages sent while no connection is up; published once it is. */
    private final List<String> mPending = new ArrayList<String>();
    private Context mContext;
    private CallbackConnection mConnection;
    /**
     * True only between onConnected of mConnection and its onDisconnected or a disconnect call;
     * mConnection can be non-null while this is false, while a connect is under way or after the
     * link dropped.
     */
    private boolean mConnected;
    private String mUserId;
    private String mClientId;

    private static class MessageObservable extends Observable {
        /**
         * Observable.notifyObservers does nothing unless setChanged was called first, so the two
         * always go together.
         */
        void notifyChanged(Object data) {
            setChanged();
            notifyObservers(data);
        }
    }

    public static synchronized MQTTManager getInstance() {
        if (sInstance == null) {
            sInstance = new MQTTManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        // The application context outlives any activity and is what connectOnMqttThread later
        // reads the user id from.
        mContext = context.getApplicationContext();
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean wanted;
        synchronized (this) {
            // A reconnect is tried only when a connection exists but is not up; after disconnect
            // mConnection is null, so network changes leave it closed.
            wanted = mConnection != null && !mConnected;
        }
        if (wanted && info != null && info.isConnected()) {
            connectOnMqttThread();
        }
    }

    /** Connects as the signed-in user; a connection of another user is closed first. */
    public synchronized void connectOnMqttThread() {
        String userId = CommonUtil.getUserId(mContext);
        if (mConnection != null) {
            // Same user already connected: nothing to do. A connection that is not up, or belongs
            // to another user, is torn down first; that disconnect also empties mPending.
            if (userId.equals(mUserId) && mConnected) {
                return;
            }
            disconnect(false);
        }
        mUserId = userId;
        // Adding the current time gives each connection a new 16-hex-digit id; the same id names
        // the subscribed topic and is sent as the token.
        mClientId = MD5.getMD5(userId + System.currentTimeMillis(), MD5.MD5Lenth.Length16);
        MQTT mqtt = new MQTT();
        try {
            mqtt.setHost(CommonUtil.MQTT_SERVER_ADDRESS, CommonUtil.MQTT_PORT);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mqtt.setClientId(mClientId);
        mqtt.setCleanSession(true);
        // Keep-alive is 90 seconds; under MQTT the broker drops a client silent for about one and
        // a half times that and publishes its will.
        mqtt.setKeepAlive((short) 90);
        mqtt.setWillTopic(SERVER_TOPIC);
        mqtt.setWillMessage(disconnectMessage(userId));
        mqtt.setWillQos(QoS.EXACTLY_ONCE);
        // The will is the same disconnect message that disconnect sends itself, so the server
        // hears of the user leaving whether or not the app closes cleanly.
        mqtt.setWillRetain(true);
        final CallbackConnection connection = mqtt.callbackConnection();
        mConnection = connection;
        connection.listener(new Listener() {
            @Override
            public void onConnected() {
                onConnectionUp(connection);
            }

            @Override
            public void onDisconnected() {
                synchronized (MQTTManager.this) {
                    // Only the current connection may clear the flag; a replaced one dropping
                    // later must not mark the new one down.
                    if (connection == mConnection) {
                        mConnected = false;
                    }
                }
            }

            @Override
            public void onPublish(UTF8Buffer topic, Buffer body, Runnable ack) {
                final String message = new String(body.toByteArray());
                NLog.e(TAG, "onPublish: " + message);
                notifyOnMainThread(message);
                // The ack goes out once the notification is posted, not after observers have run.
                ack.run();
            }

            @Override
            public void onFailure(Throwable value) {
                NLog.e(TAG, "onFailure: " + value.getMessage());
                notifyOnMainThread("onFailure");
            }
        });
        connection.connect(new Callback<Void>() {
            @Override
            public void onSuccess(Void value) {
                NLog.e(TAG, "connected as " + mClientId);
            }

            @Override
            public void onFailure(Throwable value) {
                NLog.e(TAG, "connect failed: " + value.getMessage());
                notifyOnMainThread("onFailure");
            }
        });
    }

    private void onConnectionUp(CallbackConnection connection) {
        List<String> pending;
        String userId, clientId;
        synchronized (this) {
            // onConnected of a connection already replaced or closed is ignored.
            if (connection != mConnection) {
                return;
            }
            mConnected = true;
            userId = mUserId;
            clientId = mClientId;
            // The queue is copied and cleared under the lock; publishing happens outside it.
            pending = new ArrayList<String>(mPending);
            mPending.clear();
        }
        // Issued first: it gives the server the user id and the client id, whose topic is
        // subscribed next; queued messages follow.
        publish(connection, "{\"action\":\"connect\",\"content\":{\"uid\":\"" + userId + "\", \"token\":\"" + clientId + "\"}}");
        connection.subscribe(new Topic[]{new Topic(clientId, QoS.EXACTLY_ONCE)}, new Callback<byte[]>() {
            @Override
            public void onSuccess(byte[] qoses) {
                NLog.e(TAG, "subscribed");
            }

            @Override
            public void onFailure(Throwable value) {
                NLog.e(TAG, "subscribe failed: " + value.getMessage());
            }
        });
        for (String message : pending) {
            publish(connection, message);
        }
    }

    private static String disconnectMessage(String userId) {
        return "{\"action\":\"disconnect\",\"content\":{\"uid\":\"" + userId + "\"}}";
    }

    private void publish(CallbackConnection connection, String message) {
        NLog.e(TAG, "publish: " + message);
        // Each publish is QoS 2 and retained on byserver; its outcome reaches observers as the
        // literal onSuccess or onFailure.
        connection.publish(SERVER_TOPIC, message.getBytes(), QoS.EXACTLY_ONCE, true, new Callback<Void>() {
            @Override
            public void onSuccess(Void value) {
                notifyOnMainThread("onSuccess");
            }

            @Override
            public void onFailure(Throwable value) {
                notifyOnMainThread("onFailure");
            }
        });
    }

    /** Publishes to the server; while no connection is up the message waits for the next one. */
    public void sendMsgOnMqttThread(final String message) {
        CallbackConnection connection;
        synchronized (this) {
            // A connection that exists but is not yet up counts as none, so the message is queued.
            connection = mConnected ? mConnection : null;
            if (connection == null) {
                mPending.add(message);
            }
        }
        if (connection == null) {
            connectOnMqttThread();
        } else {
            final CallbackConnection c = connection;
            // The publish runs on the connection's dispatch queue, where the callback client
            // expects its calls.
            c.getDispatchQueue().execute(new Runnable() {
                @Override
                public void run() {
                    publish(c, message);
                }
            });
        }
    }

    /** Says goodbye to the server and closes the connection; reconnect opens a new one. */
    public void disconnect(boolean reconnect) {
        final CallbackConnection connection;
        final String userId;
        // State is reset before the old connection is touched, so its later callbacks fail the
        // connection == mConnection checks.
        synchronized (this) {
            connection = mConnection;
            userId = mUserId;
            mConnection = null;
            mConnected = false;
            mPending.clear();
        }
        if (connection != null) {
            connection.getDispatchQueue().execute(new Runnable() {
                @Override
                public void run() {
                    // The goodbye is queued ahead of the disconnect on the same dispatch queue, so
                    // it is issued first.
                    connection.publish(SERVER_TOPIC, disconnectMessage(userId).getBytes(), QoS.EXACTLY_ONCE, true, IGNORE);
                    connection.disconnect(IGNORE);
                }
            });
        }
        if (reconnect) {
            connectOnMqttThread();
        }
    }

    private void notifyOnMainThread(final String message) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mObservable.notifyChanged(message);
            }
        });
    }

    public void addObserver(Observer observer) {
        mObservable.addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        mObservable.deleteObserver(observer);
    }
}
