/*
 * Mirrors AsyncHttpResponseHandler's success and failure methods, passing the raw status, headers
 * and body through.
 */
package com.zalnolor.callcall.httpInterface;

import org.apache.http.Header;

public interface IServerInterfaceCallBack_V2 {
	void onSuccess(int statusCode, Header[] headers, byte[] responseBody);
	void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
