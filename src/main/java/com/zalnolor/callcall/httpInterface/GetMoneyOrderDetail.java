/*
 * Posts userID, authSign and an order id under o_id to the getMoneyOrderDetail server method and
 * reports completion through the registered callback. The listener must be set before
 * sendGetOrderDetail, because both response handlers call it. On success the response body is not
 * read; the callback receives the integer 0 and a null error. On failure it receives null with
 * "timeout" for a connect timeout, or "status:" and the HTTP code otherwise.
 */
package com.zalnolor.callcall.httpInterface;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class GetMoneyOrderDetail{
	private Context mContext;
	IServerInterfaceCallBack mCallback;

	public GetMoneyOrderDetail(Context cxt){
		mContext = cxt;
	}

	public void setOnRequestFinishedListener(IServerInterfaceCallBack callback){
		mCallback = callback;
	}

	public void sendGetOrderDetail(String orderId){
		// A null context means no request and no callback.
		if(mContext != null){
			String urlStr = CommonUtil.URL_PREFIX + "m=getMoneyOrderDetail";
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			BasicNameValuePair userId = new BasicNameValuePair("userID", CommonUtil.getUserId(mContext));
			BasicNameValuePair authSign = new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext));
			BasicNameValuePair stuId = new BasicNameValuePair("o_id", orderId);
			nvps.add(userId);
			nvps.add(authSign);
			nvps.add(stuId);
	    	UrlEncodedFormEntity entity = null;
				// Form-building errors end the call without notifying the callback.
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
						// Boxed to an Integer when handed to the callback.
						int ret = 0;
						mCallback.onRequestFinished(ret, null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Detects a connect timeout by the class-name prefix of
						// Throwable.toString; otherwise, e.g. status 404, the error is
						// "status:404".
						if(error.toString().startsWith("org.apache.http.conn.ConnectTimeoutException"))
							mCallback.onRequestFinished(null, "timeout");
						else
							mCallback.onRequestFinished(null, "status:"+statusCode);
					}
				});
		}
	}
}
