/*
 * Static wrapper over the Umeng analytics and update SDK. Most methods forward to MobclickAgent or
 * AnalyticsConfig only while UMENG_LOG is true, and they catch and print exceptions rather than
 * propagating them; silentUpdate and enableEncrypt forward regardless of the flag. Timed events
 * pair onEventValueBegin, which records a start time per id in a shared map, with one of the End
 * methods, which compute the elapsed milliseconds, report them through onEventValue and remove the
 * id. Every method except silentUpdate is synchronized on the class, which serialises access to
 * that map.
 */
package com.zalnolor.call.umeng;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;

/**
* UmengSDK统计辅助类
 *
 * */
@SuppressWarnings("deprecation")
public class UmengStatistics {

	/**
	 * Master switch: when it is false, most methods do nothing and timed-event starts are not
	 * recorded.
	 */
	public static boolean UMENG_LOG = true;

	/**
	 * Start timestamp in epoch milliseconds per event id; a second begin for the same id
	 * overwrites the first.
	 */
	private static Map<String, Long> mMap_value = new HashMap<String,Long>();
	/**
	 * Accepted duration window for onEventValueEndForRegister, from 1000 to 20000 ms inclusive.
	 */
	private static final int TIME_MAX = 20 * 1000;
	private static final int TIME_MIN = 1 * 1000;
	/**
	 * 静默检查更新
	 * */
	public static void silentUpdate(final Context context) {
			// Forwards even when UMENG_LOG is false, and exceptions from the SDK propagate to the
			// caller here.
			UmengUpdateAgent.silentUpdate(context);
	}
	
	/**
	 * 在Activity或Fragment的onResume中调用
	 * */
	public static synchronized void onResume(final Context context){
		if (UMENG_LOG) {
			try {
				MobclickAgent.onResume(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 在Activity或Fragment的onPause中调用
	 * */
	public static synchronized void onPause(final Context context){
		if (UMENG_LOG) {
			try {
				MobclickAgent.onPause(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 统计事件
	 * */
	public static synchronized void onEvent(final Context context,String msg) {
		if (UMENG_LOG) {
			try {
				MobclickAgent.onEvent(context, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/***
	 * 统计事件的发生次数,附带一个标签
	 * */
	public static synchronized void onEvent(final Context context,String id,String msg) {
		if (UMENG_LOG) {
			try {
				MobclickAgent.onEvent(context, id,msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 统计数值型变量的值的分布
	 * @param id 格式必须保持一致，这样才能统计到同样的数值变量
	 * */
	public static synchronized void onEventValue(final Context context,String id,Map<String, String> m,int du) {
		if (UMENG_LOG) {
			try {
				MobclickAgent.onEventValue(context, id, m, du);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 设置当前应用的发布渠道
	 * */
	public static synchronized void setChannel(String channelId){
		if (UMENG_LOG) {
			try {
				AnalyticsConfig.setChannel(channelId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 设置app应用的友盟统计key
	 * */
	public static synchronized void setAppkey(String appkey){
		if (UMENG_LOG) {
			try {
				AnalyticsConfig.setAppkey(appkey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 设置会话的超时间隔
	 * */
	public static synchronized void setSessionContinueMillis(long millis) {
		if (UMENG_LOG) {
			try {
				MobclickAgent.setSessionContinueMillis(millis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 统计某一功能操作的开始
	 * @param id 唯一的key
	 * */
	public static synchronized void onEventValueBegin(String id) {
		if (UMENG_LOG && mMap_value != null) {
			try {
				mMap_value.put(id, System.currentTimeMillis());
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * 统计某一功能操作结束,上报耗时并移除该id的开始时间
	 * */
	public static synchronized void onEventValueEnd(Context context, String id,Map<String, String> m) {
		if (UMENG_LOG && mMap_value != null && mMap_value.containsKey(id)) {
			// The long difference widens to float, so Math.round returns an int; a start of 1000
			// and a current time of 3500 give du 2500.
			int du = Math.round(System.currentTimeMillis()- mMap_value.get(id));
			// A negative duration is possible only if the current time is earlier than the stored
			// start; it is not reported, but the id is still removed.
			if (du >= 0) {
				try {
					onEventValue(context, id, m, du);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Removed whether or not a value was sent, so each begin is matched by at most one
			// reported end.
			mMap_value.remove(id);
		}
	}

	/***
	 * 统计某一功能操作结束,耗时在TIME_MIN与TIME_MAX之间时正常上报,
	 * 否则以 id + "_exception" 上报,负数耗时不上报
	 * @param id 可以自定义的key
	 * */
	public static synchronized void onEventValueEndForRegister(Context context, String id,
			Map<String, String> m) {
		if (UMENG_LOG && mMap_value != null && mMap_value.containsKey(id)) {
			int du = Math.round(System.currentTimeMillis()- mMap_value.get(id));
			// Both a successful report and a caught failure leave the labelled block, so the id is
			// removed below either way.
			l: {
				// Example: du 2500 lies in the window and is reported under id; du 500 or 25000 is
				// reported under id plus _exception; du -3 is dropped.
				if (du >= TIME_MIN && du <= TIME_MAX) {
					/*** 输出正常数值* */
					try {
						onEventValue(context, id, m, du);
						break l;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (du >= 0) {
					/*** 对异常数据进行记录* */
					try {
						String id_ = id + "_exception";
						onEventValue(context, id_, m, du);
						break l;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			mMap_value.remove(id);
		}
	}
	
	/***
	 * 对于webView里面的页面进行友盟统计
	 * */
	public static synchronized void MobclickAgentJSInterface(Context context, WebView webview) {
		if (UMENG_LOG) {
			try {
				MobclickAgentJSInterface jsInterface = new MobclickAgentJSInterface(
						context, webview);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/***
	 * 对于webView里面的页面进行友盟统计
	 * */
	public static synchronized void MobclickAgentJSInterface(Context context, WebView webview, WebChromeClient client) {
		if (UMENG_LOG) {
			try {
				MobclickAgentJSInterface jsInterface = new MobclickAgentJSInterface(
						context, webview, client);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*** 是否上传加密* */
	public static synchronized void enableEncrypt(boolean enabled){
		// Unlike the other setters, this runs even when UMENG_LOG is false.
		try {
			AnalyticsConfig.enableEncrypt(enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 清除map集合* */
	public static synchronized void clear() {
		if (UMENG_LOG && mMap_value != null) {
			// Discards all pending start times, so later End calls for those ids report nothing.
			mMap_value.clear();
		}
	}
	
	/**
	 * 退出程序之前 主动保存统计数据,防止数据丢失。
	 * */
	public static synchronized void onKillProcess(final Context context){
		if (UMENG_LOG) {
			try {
				MobclickAgent.onKillProcess(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 设置是否开启Debug模式,同时开启上传加密* */
	public static synchronized void setDebugMode(boolean enabled) {
		if (UMENG_LOG) {
			try {
				MobclickAgent.setDebugMode(enabled);
				// Encryption is switched on whatever value enabled holds.
				AnalyticsConfig.enableEncrypt(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
