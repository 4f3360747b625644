/*
 * Stand-in for the Umeng SDK (an outside service that no registry here serves): analytics settings, kept and unused.
 */
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void setChannel(String channel) {
    }

    public static void setAppkey(String appkey) {
    }

    public static void enableEncrypt(boolean enable) {
    }
}
