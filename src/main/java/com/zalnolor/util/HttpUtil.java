/*
 * Sends HTTP requests through one static AsyncHttpClient, which is configured once when the class
 * loads with a retry count, a timeout and retry exception lists. Every get and post overload
 * forwards straight to that client. Requests run asynchronously, so the outcome reaches the caller
 * only through the handler passed in. Headers set with setHeader, and any change made through
 * getClient, apply to every later request in the process.
 */
package com.zalnolor.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectionPoolTimeoutException;

public class HttpUtil {
    // 网络请求相关
    private static AsyncHttpClient client = new AsyncHttpClient();


    static {
        // Up to 3 retries, with the library's pause between them; 11 * 1000 = 11000 ms is the
        // connect and socket timeout. (The second argument of setMaxRetriesAndTimeout is the
        // pause, not a timeout.)
        client.setMaxRetriesAndTimeout(3, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
        client.setTimeout(11 * 1000);
        // The allow and block lists are static on AsyncHttpClient, so they apply to every client
        // instance in the process, not only this one.
        AsyncHttpClient.allowRetryExceptionClass(java.io.IOException.class);
        AsyncHttpClient.allowRetryExceptionClass(java.net.SocketTimeoutException.class);
        AsyncHttpClient.allowRetryExceptionClass(org.apache.http.conn.ConnectTimeoutException.class);
        // Meant never to be retried; but the library checks the allow list first, and these are
        // IOExceptions, so they are still retried.
        AsyncHttpClient.blockRetryExceptionClass(UnknownHostException.class);
        AsyncHttpClient.blockRetryExceptionClass(ConnectionPoolTimeoutException.class);
    }

    /**
     * Returns the shared instance itself, so a setting changed on it affects all requests made
     * through this class.
     */
    public static AsyncHttpClient getClient() {
        return client;
    }

    /**
     * Removing before adding means the last value set for a key wins. That header then goes with
     * every later request from the shared client until it is replaced.
     */
    public static void setHeader(String key, String value){
        client.removeHeader(key);
        client.addHeader(key, value);
    }

    public static void get(String urlString, AsyncHttpResponseHandler res) {
        client.get(urlString, res);
    }

    /**
     * For GET, the library appends params to the URL as a query string.
     */
    public static void get(String urlString, RequestParams params,
                           AsyncHttpResponseHandler res) {
        client.get(urlString, params, res);
    }

    /**
     * The JsonHttpResponseHandler overloads forward exactly like the others. Java picks them for a
     * JSON handler argument because that type is more specific.
     */
    public static void get(String urlString, JsonHttpResponseHandler res) {
        client.get(urlString, res);
    }

    public static void get(String urlString, RequestParams params,
                           JsonHttpResponseHandler res) {
        client.get(urlString, params, res);
    }

    public static void get(String uString, BinaryHttpResponseHandler bHandler) {
        client.get(uString, bHandler);
    }

    public static void post(String urlString, AsyncHttpResponseHandler res) {
        client.post(urlString, res);
    }

    /**
     * For POST, params form the request body, not the URL.
     */
    public static void post(String urlString, RequestParams params,
                            AsyncHttpResponseHandler res) {
        client.post(urlString, params, res);
    }

    /**
     * Sends entity as the body with contentType as its type. The Context lets the library cancel
     * this request together with others started under the same context.
     */
    public static void post(Context context, String urlString,
                            HttpEntity entity, String contentType, AsyncHttpResponseHandler res) {
        client.post(context, urlString, entity, contentType, res);
    }

    /**
     * These headers apply to this request only, in addition to the client-wide ones from
     * setHeader.
     */
    public static void post(Context context, String urlString,
                            Header[] headers, HttpEntity entity, String contentType,
                            AsyncHttpResponseHandler res) {
        client.post(context, urlString, headers, entity, contentType, res);
    }

    public static void post(Context context, String urlString,
                            Header[] headers, RequestParams params, String contentType,
                            AsyncHttpResponseHandler res) {
        client.post(context, urlString, headers, params, contentType, res);
    }

    public static void post(String urlString, JsonHttpResponseHandler res) {
        client.post(urlString, res);
    }

    public static void post(String urlString, RequestParams params, JsonHttpResponseHandler res) {
        client.post(urlString, params, res);
    }

    public static void post(Context context, String urlString, HttpEntity entity, String contentType, JsonHttpResponseHandler res) {
        client.post(context, urlString, entity, contentType, res);
    }

    public static void post(Context context, String urlString, Header[] headers, HttpEntity entity, String contentType, JsonHttpResponseHandler res) {
        client.post(context, urlString, headers, entity, contentType, res);
    }

    public static void post(Context context, String urlString, Header[] headers, RequestParams params, String contentType, JsonHttpResponseHandler res) {
        client.post(context, urlString, headers, params, contentType, res);
    }
}
