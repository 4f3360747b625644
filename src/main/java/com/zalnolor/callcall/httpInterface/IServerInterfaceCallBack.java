/*
 * Gets either a result object, or null together with an error message.
 */
package com.zalnolor.callcall.httpInterface;

public interface IServerInterfaceCallBack {

	void onRequestFinished(Object obj, String errMsg);
}
