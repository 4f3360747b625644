/*
 * Sends this device's push registration ID from UmengRegistrar to the server, together with the
 * user ID, auth signature and platform name, and tells the listener the outcome. On success the
 * listener gets the status code as its first argument and null as the second. Every other outcome
 * passes null first and a text describing the failure second.
 */
package com.zalnolor.callcall.httpInterface;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.util.HttpUtil;
import com.umeng.message.UmengRegistrar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportTokenHttpInterfaces {
    private Context mContext = null;

    public ReportTokenHttpInterfaces(Context cxt) {
        mContext = cxt;
    }

    /**
     * Must be set before reportToken, since every outcome, including an encoding failure before
     * sending, is reported through it.
     */
    IServerInterfaceCallBack mCallback;

    public void setOnRequestFinishedListener(IServerInterfaceCallBack callback) {
        mCallback = callback;
    }

    public void reportToken() {
        // Without a context nothing is sent and the listener is not called.
        if (mContext == null) return;
        String strUrl = CommonUtil.URL_PREFIX + "m=reportToken";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePair userID = new BasicNameValuePair("userID", CommonUtil.getUserId(mContext));
        NameValuePair authSign = new  BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext));
        NameValuePair platform = new BasicNameValuePair("platform", "Android");
        NameValuePair token = new BasicNameValuePair("token", UmengRegistrar.getRegistrationId(mContext));
        params.add(userID);
        params.add(authSign);
        params.add(platform);
        params.add(token);

        UrlEncodedFormEntity uefe = null;
        try {
            uefe = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            mCallback.onRequestFinished(null, "UnsupportedEncodingException");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            mCallback.onRequestFinished(null, "Exception");
            return;
        }

        HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
        HttpUtil.setHeader("Platform", "android");
        HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
        HttpUtil.post(mContext, strUrl, uefe, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                // A connect timeout is recognised by the exception class name at the start of its
                // toString and reported as "timeout". Any other failure becomes text such as
                // "status:500; response:busy", with an empty response part when there was no body.
                if (error.toString().startsWith("org.apache.http.conn.ConnectTimeoutException")) {
                    mCallback.onRequestFinished(null, "timeout");
                } else {
                    String response = errorResponse == null ? "" : new String(errorResponse);
                    mCallback.onRequestFinished(null, "status:" + statusCode + "; response:" + response);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int result;
                String body = new String(responseBody);
                try {
                    JSONObject jb = new JSONObject(body);
                    Object ret = jb.get("statusCode");
                    result = (Integer) ret;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A 200 reply whose body is not JSON, or lacks an integer statusCode, is
                    // reported with the whole body as text.
                    mCallback.onRequestFinished(null, "status:200; response:" + new String(responseBody));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    mCallback.onRequestFinished(null, "status:200; response:" + new String(responseBody));
                    return;
                }
                // A parsed code other than RESULT_CODE_OK is reported as text, e.g. code 3 gives
                // "status:200; response:3". Only an OK code is passed as the result with a null
                // message, so callers detect success by the null second argument.
                if(result != CommonUtil.RESULT_CODE_OK)
                    mCallback.onRequestFinished(null, "status:200; response:" + Integer.toString(result));
                else
                {
                    mCallback.onRequestFinished(result, null);
                }
            }
        });
    }
}
