/*
 * Posts the user's id and auth signature as a UTF-8 form to the getMoney server method and hands
 * the outcome to the registered IServerInterfaceCallBack. setOnRequestFinishedListener must be
 * called before sendRequest, since both response paths call mCallback. A success body is parsed by
 * Gson into GetMoneyRes and passed with a null error; a failure passes a null result with
 * "timeout" or "status:" plus the HTTP code.
 */
package com.zalnolor.callcall.httpInterface;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalnolor.callcall.entity.GetMoneyRes;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class GetMoney{
	private Context mContext;
	IServerInterfaceCallBack mCallback;

	public GetMoney(Context cxt){
		mContext = cxt;
	}

	public void setOnRequestFinishedListener(IServerInterfaceCallBack callback){
		mCallback = callback;
	}

	public void sendRequest(){
		// Without a context no credentials can be read, so nothing is sent and the callback is
		// never called.
		if(mContext != null){
			String urlStr = CommonUtil.URL_PREFIX + "m=getMoney";
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			BasicNameValuePair userId = new BasicNameValuePair("userID", CommonUtil.getUserId(mContext));
			BasicNameValuePair authSign = new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext));
			nvps.add(userId);
			nvps.add(authSign);
	    	UrlEncodedFormEntity entity = null;
				// If building the form fails, the method returns without any callback.
				try {
					entity = new UrlEncodedFormEntity(nvps, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					return;
				} catch(Exception e){
					e.printStackTrace();
					return;
				}
			HttpUtil.post(mContext, urlStr, entity, "application/x-www-form-urlencoded",
					new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Gson g = new Gson();
						// new String decodes the body with the platform default charset before
						// Gson parses it.
						GetMoneyRes ret = g.fromJson(new String(responseBody), GetMoneyRes.class);
						mCallback.onRequestFinished(ret, null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Throwable.toString starts with the exception's class name, so a connect
						// timeout is detected by that prefix; any other failure, e.g. a 500
						// response, yields "status:500".
						if(error.toString().startsWith("org.apache.http.conn.ConnectTimeoutException"))
							mCallback.onRequestFinished(null, "timeout");
						else
							mCallback.onRequestFinished(null, "status:"+statusCode);
					}
				});
		}
	}
}
