/*
 * Stand-in for the Umeng SDK (an outside service that no registry here serves): analytics of a WebView's pages; it reports nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MobclickAgentJSInterface {
    public MobclickAgentJSInterface(Context context, WebView webView) {
    }

    public MobclickAgentJSInterface(Context context, WebView webView, WebChromeClient client) {
    }
}
