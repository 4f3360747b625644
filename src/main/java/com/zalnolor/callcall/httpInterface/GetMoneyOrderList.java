/*
 * Requests money orders for a time range and type by posting userID, authSign, start, end and type
 * as a UTF-8 form to the getMoneyOrderList server method. The JSON reply is parsed by Gson into
 * GetMoneyOrderListRes and delivered with a null error to the callback registered through
 * setOnRequestFinishedListener, which must happen before sendRequest. Failures deliver a null
 * result with "timeout" or "status:" plus the HTTP code.
 */
package com.zalnolor.callcall.httpInterface;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalnolor.callcall.entity.GetMoneyOrderListRes;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class GetMoneyOrderList{
	private Context mContext;
	IServerInterfaceCallBack mCallback;

	public GetMoneyOrderList(Context cxt){
		mContext = cxt;
	}

	public void setOnRequestFinishedListener(IServerInterfaceCallBack callback){
		mCallback = callback;
	}

	/**
	 * begin and end are sent exactly as given, with no unit conversion or order check; begin 100
	 * and end 50 would go out unchanged.
	 */
	public void sendRequest(long begin, long end, int type){
		if(mContext != null){
			String urlStr = CommonUtil.URL_PREFIX + "m=getMoneyOrderList";
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			BasicNameValuePair userId = new BasicNameValuePair("userID", CommonUtil.getUserId(mContext));
			BasicNameValuePair authSign = new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext));
			BasicNameValuePair beginTime = new BasicNameValuePair("start", String.valueOf(begin));
			BasicNameValuePair endTime = new BasicNameValuePair("end", String.valueOf(end));
			// The type is sent as its decimal string, e.g. 2 becomes "2".
			BasicNameValuePair income_type = new BasicNameValuePair("type", String.valueOf(type));
			nvps.add(userId);
			nvps.add(authSign);
			nvps.add(beginTime);
			nvps.add(endTime);
			nvps.add(income_type);
	    	UrlEncodedFormEntity entity = null;
				// Encoding errors end the call without calling the callback.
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
						// The body is decoded with the platform default charset; a body that is
						// not valid JSON makes Gson throw before the callback is reached.
						GetMoneyOrderListRes ret = g.fromJson(new String(responseBody), GetMoneyOrderListRes.class);
						mCallback.onRequestFinished(ret, null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Connect timeouts are told apart by Throwable.toString starting with the
						// exception's class name; any other failure, e.g. status 403, reports
						// "status:403".
						if(error.toString().startsWith("org.apache.http.conn.ConnectTimeoutException"))
							mCallback.onRequestFinished(null, "timeout");
						else
							mCallback.onRequestFinished(null, "status:"+statusCode);

					}
				});
		}
	}
}
