/*
 * Requests a share code from the server's getShareCode method, sending the stored user ID and auth
 * sign as a UTF-8 form. The reply is parsed with Gson into GetSharedCodeRes and passed to the
 * registered callback with a null message. A failure gives a null object with either timeout or
 * status plus the code. A null context or an encoding error returns without calling back, so the
 * listener must be set before sendRequest.
 */
package com.zalnolor.callcall.httpInterface;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalnolor.callcall.entity.GetSharedCodeRes;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class GetSharedCode {
	private Context mContext;
	IServerInterfaceCallBack mCallback;
	
	public GetSharedCode(Context cxt) {
		mContext = cxt;
	}
	
	public void setOnRequestFinishedListener(IServerInterfaceCallBack callback) {
		mCallback = callback;
	}
	
	public void sendRequest() {
		if(mContext != null) {
			String urlStr = CommonUtil.URL_PREFIX + "m=getShareCode";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			NameValuePair pairUserID = new BasicNameValuePair("userID", CommonUtil.getUserId(mContext));
			NameValuePair pairAuthSign = new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext));
			
			params.add(pairUserID);
			params.add(pairAuthSign);
			
			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(params, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			// No Client, Platform or Channel headers are set in this method before posting.
			HttpUtil.post(mContext, urlStr, entity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if(error.toString().startsWith("org.apache.http.conn.ConnectTimeoutException")) {
						mCallback.onRequestFinished(null, "timeout");
					} else {
						// Only the HTTP status is reported here, for example status:500; the
						// response body is dropped.
						mCallback.onRequestFinished(null, "status:" + statusCode);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Gson gson = new Gson();
					// The body goes straight through Gson with no status check, and the parsed
					// object becomes the callback's result.
					GetSharedCodeRes ret = gson.fromJson(new String(responseBody), GetSharedCodeRes.class);
					mCallback.onRequestFinished(ret, null);
				}
				
			});
		}
	}
}
