/*
 * Posts the user's feedback text and a qq value to the server's sendFeedback method as a UTF-8
 * form, along with the stored user ID and auth sign. It reports the outcome through the registered
 * IServerInterfaceCallBack. The listener must be set before sendFeedbackMessage runs, because
 * every outcome calls it, including a local encoding error. Success passes the server's integer
 * statusCode as the result object with a null message. Every other outcome passes a null object
 * and a text message.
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
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackHttpInterfaces {
	private Context mContext;
	IServerInterfaceCallBack mCallback;
	
	public FeedbackHttpInterfaces(Context cxt) {
		mContext = cxt;
	}
	
	public void setOnRequestFinishedListener(IServerInterfaceCallBack callback) {
		mCallback = callback;
	}
	
	/**
	 * When the context is null the method returns without posting and without any callback.
	 */
	public void sendFeedbackMessage(String feedbackMsg, String qqNumber) {
		if(mContext != null) {
			String urlStr = CommonUtil.URL_PREFIX + "m=sendFeedback";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			NameValuePair pairUserID = new BasicNameValuePair("userID", CommonUtil.getUserId(mContext));
			NameValuePair pairAuthSign = new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext));
			NameValuePair pairPlatform = new BasicNameValuePair("platform", "Android");
			NameValuePair pairQQ = new BasicNameValuePair("qq", qqNumber);
			NameValuePair pairContent = new BasicNameValuePair("content", feedbackMsg);
			
			params.add(pairUserID);
			params.add(pairAuthSign);
			params.add(pairPlatform);
			params.add(pairQQ);
			params.add(pairContent);
			
			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(params, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				
				mCallback.onRequestFinished(null, "UnsupportedEncodingException");
				return;
			} catch (Exception e) {
				e.printStackTrace();
				mCallback.onRequestFinished(null, "Exception");
				return;
			}
			
			// These headers are set on HttpUtil before the post so that they go out with this
			// request: Client carries the app version and Channel the channel name.
			HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
			HttpUtil.setHeader("Platform", "android");
			HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
			
			HttpUtil.post(mContext, urlStr, entity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// A connect timeout is recognised by the error's string form starting with
					// that exception's class name, and is reported as the plain message timeout.
					if(error.toString().startsWith("org.apache.http.conn.ConnectTimeoutException")) {
						mCallback.onRequestFinished(null, "timeout");
					} else {
						// Other failures report the status and the body, using an empty string
						// when no body arrived, so a 500 with body oops gives status:500;
						// response:oops.
						String strResponseBody = responseBody == null ? "" : new String(responseBody);
						mCallback.onRequestFinished(null, "status:" + statusCode + "; response:" + strResponseBody);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String strResponseBody = new String(responseBody);
					int errorCode;
					try {
						JSONObject jsonObj = new JSONObject(strResponseBody);
						// The JSON field statusCode must hold an Integer. A non-JSON body, a
						// missing field or another type falls into a catch, which reports the raw
						// body instead.
						errorCode = (Integer)jsonObj.get("statusCode");
					} catch (JSONException e) {
						e.printStackTrace();
						mCallback.onRequestFinished(null, "status:200; response:" + new String(responseBody));
						return;
					} catch (Exception e) {
						e.printStackTrace();
						mCallback.onRequestFinished(null, "status:200; response:" + new String(responseBody));
						return;
					}
					// A parsed code other than RESULT_CODE_OK is reported as text: for example, a
					// code of 3 gives status:200; response:3.
					if(errorCode != CommonUtil.RESULT_CODE_OK) {
						mCallback.onRequestFinished(null, "status:200; response:" + Integer.toString(errorCode));
					} else {
						mCallback.onRequestFinished(errorCode, null);
					}
				}
				
			});
		}
	}
}
