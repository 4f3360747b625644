/*
 * Wraps the analytics SDK's session, event, configuration and hybrid web-view calls in static
 * synchronized methods, so every call holds the class lock. Most methods first check the public
 * UMENG_LOG flag and do nothing when it is false. Most of them also wrap the SDK call in a
 * try/catch that prints the exception, so an analytics failure does not reach the caller. Timed
 * events use one shared map from event id to start time. onEventValueBegin records the start, and
 * a later onEventValueEnd or onEventValueEndForRegister with the same id reports the elapsed
 * milliseconds as a value event and removes the entry.
 */
package com.zalnolor.callcall.umeng;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengStatistics {

	/**
	 * Master switch read by nearly every method. It is public and not final, so it can be turned
	 * off at runtime; after that, calls are skipped and new timed-event starts are not recorded.
	 */
	public static boolean UMENG_LOG = true;
	/**
	 * Start times in epoch milliseconds, keyed by event id. It is only touched inside synchronized
	 * static methods, so the class lock guards this plain HashMap.
	 */
	private final static Map<String, Long> mMap_value = new HashMap<String, Long>();

	/**
	 * Inclusive bounds, in milliseconds, of the normal duration range used by
	 * onEventValueEndForRegister: 1 to 20 seconds.
	 */
	private static final int TIME_MIN = 1000;
	private static final int TIME_MAX = 1000 * 20;

	/**
	 * 静默更新
	 * 
	 * @param cxt
	 */
	public static void silentUpdate(Context cxt) {
		// Unlike the other calls, this one is not gated by UMENG_LOG and has no try/catch, so any
		// exception reaches the caller.
		UmengUpdateAgent.silentUpdate(cxt);
	}

	/**
	 * Session, 调用友盟统计Session，启动
	 * 
	 * @param cxt
	 */
	public synchronized static void onResume(Context cxt) {
		if (UMENG_LOG) {
			try {
				MobclickAgent.onResume(cxt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Session, 调用友盟统计Session，中止
	 * 
	 * @param cxt
	 */
	public synchronized static void onPause(Context cxt) {
		if (UMENG_LOG) {
			try {
				MobclickAgent.onPause(cxt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 调用友盟事件统计
	 * 
	 * @param cxt
	 * @param eventId
	 */
	public synchronized static void onEvent(Context cxt, String eventId) {
		if (UMENG_LOG) {
			try {
				MobclickAgent.onEvent(cxt, eventId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 调用友盟事件统计
	 * 
	 * @param cxt
	 * @param eventId
	 * @param label
	 */
	public synchronized static void onEvent(Context cxt, String eventId,
			String label) {
		if (UMENG_LOG) {
			try {
				MobclickAgent.onEvent(cxt, eventId, label);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 调用友盟事件统计
	 * 
	 * @param cxt
	 * @param eventId
	 * @param map
	 * @param value
	 */
	public synchronized static void onEventValue(Context cxt, String eventId,
			Map<String, String> map, int value) {
		if (UMENG_LOG) {
			try {
				MobclickAgent.onEventValue(cxt, eventId, map, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 设置渠道信息
	 * @param channel
	 */
	public synchronized static void setChannel(String channel) {
		if(UMENG_LOG) {
			try {
				AnalyticsConfig.setChannel(channel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 修改AppKeys
	 * @param key
	 */
	public synchronized static void setAppkey(String key) {
		if(UMENG_LOG) {
			try {
				AnalyticsConfig.setAppkey(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 设置Session间隔
	 */
	public synchronized static void setSessionContinueMillis(long millis) {
		if(UMENG_LOG) {
			try {
				MobclickAgent.setSessionContinueMillis(millis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 开始统计时长
	 */
	public synchronized static void onEventValueBegin(String eventId) {
		if(UMENG_LOG) {
			if(mMap_value != null) {
				try {
					// A second begin for the same id before its end overwrites the earlier start,
					// so only the latest start is measured.
					mMap_value.put(eventId, System.currentTimeMillis());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		}
	
	/**
	 * 结束统计时长
	 */
	public synchronized static void onEventValueEnd(Context context, String eventId, Map<String, String> map) {
		if(UMENG_LOG) {
			if(mMap_value != null) {
				// An end without a matching begin, or one after clear(), reports nothing.
				if(mMap_value.containsKey(eventId)) {
					// Elapsed milliseconds since the recorded start; for example, starting at t
					// and ending at t+2500 gives 2500.
					int duration = Math.round(System.currentTimeMillis() - mMap_value.get(eventId));
					// A negative duration, possible if the wall clock moved backwards, is dropped
					// without reporting.
					if(duration >= 0) {
						try {
							// onEventValue is synchronized on the same class lock, and that lock
							// is reentrant, so this nested call does not block.
							onEventValue(context, eventId, map, duration);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The entry is removed whether or not anything was reported, so each begin is
					// consumed by at most one end.
					mMap_value.remove(eventId);
				}
			}
		}
	}
	
	/**
	 * 结束统计时长; 超出 TIME_MIN ~ TIME_MAX 的时长以 "_exception" 后缀的事件上报
	 */
	public synchronized static void onEventValueEndForRegister(Context context, String eventId, Map<String, String> map) {
		if(UMENG_LOG) {
			if(mMap_value != null) {
				if(mMap_value.containsKey(eventId)) {
					int duration = Math.round(System.currentTimeMillis() - mMap_value.get(eventId));
					// Durations from 1000 to 20000 ms inclusive are reported under the original
					// id; both 1000 and 20000 count as normal.
					if(duration >= TIME_MIN && duration <= TIME_MAX) {
						try {
							onEventValue(context, eventId, map, duration);
						} catch (Exception e) {
							e.printStackTrace();
						} 
					} else if(duration >= 0){
						try {
							String exceptionId = eventId + "_exception";
							onEventValue(context, exceptionId, map, duration);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					mMap_value.remove(eventId);
				}
			}
		}
	}

	/**
	 * Hybrid应用统计
	 * 
	 * @param context
	 * @param webView
	 */
	public synchronized static void MobclickAgentJSInterface(Context context,
			WebView webView) {
		if (UMENG_LOG) {
			try {
				// The constructed object is not stored; the call relies only on what its
				// constructor does with the given web view.
				new MobclickAgentJSInterface(context, webView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hybrid应用统计
	 * 
	 * @param context
	 * @param webView
	 * @param webChromeClient
	 */
	public synchronized static void MobclickAgentJSInterface(Context context,
			WebView webView, WebChromeClient webChromeClient) {
		if (UMENG_LOG) {
			try {
				new MobclickAgentJSInterface(context, webView, webChromeClient);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加密
	 * 
	 * @param value
	 */
	public synchronized static void enableEncrypt(boolean value) {
		// Not gated by UMENG_LOG, so encryption can be set even when the other calls are switched
		// off.
		try {
			AnalyticsConfig.enableEncrypt(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除计时缓存
	 */
	public synchronized static void clear() {
		if (UMENG_LOG) {
			if (mMap_value != null) {
				// Drops every pending start time, so a later end call for any of those ids reports
				// nothing.
				mMap_value.clear();
			}
		}
	}

	public synchronized static void onKillProcess(Context cxt) {
		if (UMENG_LOG) {
			try {
				MobclickAgent.onKillProcess(cxt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 调试模式
	 * @param value
	 */
	public synchronized static void setDebugMode(boolean value) {
		if(UMENG_LOG) {
		        try {
		            MobclickAgent.setDebugMode(value);
		            // Encryption is switched on here whatever debug value is passed.
		            AnalyticsConfig.enableEncrypt(true);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		}
	}
	
}
