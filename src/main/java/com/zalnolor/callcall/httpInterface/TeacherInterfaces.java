/*
 * Sends the app's teacher-related requests to the HTTP server and reports each outcome through one
 * listener. Each request method builds a UTF-8 url-encoded form with the stored user id and auth
 * sign, sets the Client, Platform and Channel headers on HttpUtil, and posts asynchronously. A
 * progress dialog stays up until the reply arrives. Replies are parsed by UserInterfaces.parse
 * into a response class. The listener then receives either that object with a null error, or null
 * with an error string.
 */
package com.zalnolor.callcall.httpInterface;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalnolor.callcall.entity.GetTeacherListRes;
import com.zalnolor.callcall.entity.switchWatchTeacherRes;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class TeacherInterfaces {
	/**
	 * Used for the dialog, toasts, the stored user settings and the HTTP call; when it is null the
	 * request methods do nothing and never call the listener.
	 */
	private Context mContext;
	/**
	 * Must be set through setOnRequestFinishedListener before any request, because every outcome,
	 * including an encoding failure, calls it without a null check.
	 */
	IServerInterfaceCallBack mCallback;
	/**
	 * Holds only the dialog of the latest request; each handler dismisses whatever is stored here
	 * when its reply arrives, so overlapping requests share this one slot.
	 */
	private ProgressDialog mDialog;

	public TeacherInterfaces(Context context) {
		this.mContext = context;
	}
	public void setOnRequestFinishedListener(IServerInterfaceCallBack callback) {
		mCallback = callback;
	}
	/**
	 * 获取老师列表
	 * @param startPos
	 * @param pageSize
	 */
	public void getTeacherList(int startPos, int pageSize){
		if(mContext != null) {
			mDialog = ProgressDialog.show(mContext, "请稍等", "数据加载中");
			String url = CommonUtil.URL_PREFIX + "m=getTeacherList";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair userID = new BasicNameValuePair("userID",CommonUtil.getUserId(mContext));
			BasicNameValuePair authSign = new BasicNameValuePair("authSign",CommonUtil.getAuthSign(mContext));
			// Grade and subject come from the last selection stored for the user, so the list
			// follows that filter; startPos and pageSize page through it, e.g. (20, 10) sends
			// startPos=20 and pageSize=10.
			BasicNameValuePair grade = new BasicNameValuePair("grade",CommonUtil.getLatestSelectedLevel(mContext));
			BasicNameValuePair subject = new BasicNameValuePair("subject",CommonUtil.getLatestSelectedSubject(mContext));
			BasicNameValuePair start_pos = new BasicNameValuePair("startPos",Integer.toString(startPos));
			BasicNameValuePair page_size = new BasicNameValuePair("pageSize",Integer.toString(pageSize));
			
			params.add(userID);
			params.add(authSign);
			params.add(grade);
			params.add(subject);
			params.add(start_pos);
			params.add(page_size);
			
			UrlEncodedFormEntity entity;
			try {
				// An encoding failure ends the request before anything is sent, reporting
				// "UnsupportedEncodingException" to the listener.
				entity = new UrlEncodedFormEntity(params,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mCallback.onRequestFinished(null, "UnsupportedEncodingException");
				return;
			}
			
			// Headers are set on HttpUtil just before each post so this request carries the
			// current app version and channel name.
			HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
			HttpUtil.setHeader("Platform", "android");
			HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
			
			HttpUtil.post(mContext, url, entity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					mDialog.dismiss();
					// A connect timeout is recognised by the class name at the start of the
					// error's text; only this case also shows a toast, and it reports "timeout".
					if (error.toString().startsWith("org.apache.http.conn.ConnectTimeoutException")) {
						Toast.makeText(mContext, "Time out!", Toast.LENGTH_LONG).show();
						mCallback.onRequestFinished(null, "timeout");
					} else {
						// Other failures report code and body, e.g. status 500 with body err gives
						// "status:500; response:err", and a null body leaves the response part
						// empty.
						mCallback.onRequestFinished(null, "status:"+Integer.toString(statusCode) + "; response:" + (responseBody == null ? "" : new String(responseBody)));
					}
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Dismissed before parsing so the dialog closes whichever of the three
					// branches follows.
					mDialog.dismiss();
					Gson gson = new Gson();
					GetTeacherListRes ret = UserInterfaces.parse(gson, responseBody, GetTeacherListRes.class);
					// A body that is not a reply (empty or not JSON) fails with the body shown.
					if(ret == null){
						mCallback.onRequestFinished(null, "status:200; response:" + new String(responseBody));
					} else if(ret.getStatusCode() != CommonUtil.RESULT_CODE_OK){
						mCallback.onRequestFinished(null, "status:200; response:" +Integer.toString(ret.getStatusCode()));
					} else {
						// Only on this path does the listener get a result object, paired with a
						// null error.
						mCallback.onRequestFinished(ret, null);
					}
				}

			});
		}
	}
	/**
	 * 获取关注老师列表
	 * @param startPos
	 * @param pageSize
	 */
	public void getWatchedTeachers(int startPos, int pageSize){
		if(mContext != null) {
			// Same flow as getTeacherList, but the form carries only userID and authSign, and the
			// reply is parsed into the same GetTeacherListRes shape.
			mDialog = ProgressDialog.show(mContext, "请稍等", "数据加载中");
			String url = CommonUtil.URL_PREFIX + "m=getWatchedTeachers";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair userID = new BasicNameValuePair("userID",CommonUtil.getUserId(mContext));
			BasicNameValuePair authSign = new BasicNameValuePair("authSign",CommonUtil.getAuthSign(mContext));
			
			params.add(userID);
			params.add(authSign);
			
			UrlEncodedFormEntity entity;
			try {
				entity = new UrlEncodedFormEntity(params,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mCallback.onRequestFinished(null, "UnsupportedEncodingException");
				return;
			}
			
			HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
			HttpUtil.setHeader("Platform", "android");
			HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
			
			HttpUtil.post(mContext, url, entity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					mDialog.dismiss();
					if (error.toString().startsWith("org.apache.http.conn.ConnectTimeoutException")) {
						Toast.makeText(mContext, "Time out!", Toast.LENGTH_LONG).show();
						mCallback.onRequestFinished(null, "timeout");
					} else {
						mCallback.onRequestFinished(null, "status:"+Integer.toString(statusCode) + "; response:" + (responseBody == null ? "" : new String(responseBody)));
					}
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					mDialog.dismiss();
					Gson gson = new Gson();
					GetTeacherListRes ret = UserInterfaces.parse(gson, responseBody, GetTeacherListRes.class);
					// A body that is not a reply (empty or not JSON) fails with the body shown.
					if(ret == null){
						mCallback.onRequestFinished(null, "status:200; response:" + new String(responseBody));
					} else if(ret.getStatusCode() != CommonUtil.RESULT_CODE_OK){
						mCallback.onRequestFinished(null, "status:200; response:" +Integer.toString(ret.getStatusCode()));
					} else {
						mCallback.onRequestFinished(ret, null);
					}
				}

			});
		}
	}
	/**
	 * Sends the given id as t_id together with the user's credentials; the reply is parsed as
	 * switchWatchTeacherRes and reported through the same three outcomes as the list requests.
	 */
	public void switchWatchTeacher(String t_id){
		if (mContext != null) {
			mDialog = ProgressDialog.show(mContext, "请稍等", "数据加载中");
			String url = CommonUtil.URL_PREFIX + "m=switchWatchTeacher";

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair userID = new BasicNameValuePair("userID",
					CommonUtil.getUserId(mContext));
			BasicNameValuePair authSign = new BasicNameValuePair("authSign",
					CommonUtil.getAuthSign(mContext));
			BasicNameValuePair teacherId = new BasicNameValuePair("t_id",
					t_id);
			params.add(userID);
			params.add(authSign);
			params.add(teacherId);
			
			UrlEncodedFormEntity entity;
			try {
				entity = new UrlEncodedFormEntity(params, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mCallback.onRequestFinished(null,
						"UnsupportedEncodingException");
				return;
			}

			HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
			HttpUtil.setHeader("Platform", "android");
			HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));

			HttpUtil.post(mContext, url, entity,
					"application/x-www-form-urlencoded",
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							mDialog.dismiss();
							if (error
									.toString()
									.startsWith(
											"org.apache.http.conn.ConnectTimeoutException")) {
								Toast.makeText(mContext, "Time out!",
										Toast.LENGTH_LONG).show();
								mCallback.onRequestFinished(null, "timeout");
							} else {
								mCallback.onRequestFinished(null, "status:"
										+ Integer.toString(statusCode)
										+ "; response:"
										+ (responseBody == null ? "" : new String(responseBody)));
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							mDialog.dismiss();
							Gson gson = new Gson();
							switchWatchTeacherRes ret = UserInterfaces.parse(gson, responseBody, switchWatchTeacherRes.class);
							if (ret == null) {
								mCallback.onRequestFinished(null, "status:200; response:" + new String(responseBody));
							} else if (ret.getStatusCode() != CommonUtil.RESULT_CODE_OK) {
								mCallback.onRequestFinished(null, "status:200; response:"
										+ Integer.toString(ret.getStatusCode()));
							} else {
								mCallback.onRequestFinished(ret, null);
							}
						}

					});
		}
	}
	
 }
