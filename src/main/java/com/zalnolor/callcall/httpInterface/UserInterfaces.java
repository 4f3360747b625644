/*
 * Sends user-account requests to a server and reports each answer to a listener: sign-up, login,
 * SMS codes, passwords, SSO linking, phone binding, profile changes, social info and an ad list.
 * Each request method builds form fields, encodes them as UTF-8 form data, sets the Client,
 * Platform and Channel headers through HttpUtil, and posts to CommonUtil's URL prefix plus "m="
 * and an endpoint name. Most methods answer through mCallback.onRequestFinished(result, code), but
 * in two styles: one reports "timeout" or "status:..." text and passes a result only when the
 * server code equals CommonUtil.RESULT_CODE_OK, the other reports numeric text such as "-1" and
 * passes any parsed reply. GetAdList instead hands the raw response to mCallback_V2. Handlers call
 * the listeners without null checks, so the matching listener must be set before a response comes
 * back. Each instance request method returns at once, sending nothing and reporting nothing, when
 * the Context is null.
 */
package com.zalnolor.callcall.httpInterface;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalnolor.callcall.entity.ChangeUserInfoRes;
import com.zalnolor.callcall.entity.GetSSOInfo;
import com.zalnolor.callcall.entity.GetUserSocialInfoRes;
import com.zalnolor.callcall.entity.LoginResult;
import com.zalnolor.callcall.entity.QQSSOInfo;
import com.zalnolor.callcall.entity.RequestStatusCode;
import com.zalnolor.callcall.entity.UserInfo;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.util.HttpUtil;
import com.zalnolor.util.NLog;
import com.zalnolor.util.SecurityUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance ties the request methods to one Context and one listener of each kind; killForTest
 * and parse are static and use neither field.
 */
public class UserInterfaces {

	/**
	 * Listener for every request method except GetAdList, logout and killForTest. Handlers read
	 * this field when the response arrives, not when the request is sent, so it must be non-null
	 * by then.
	 */
	IServerInterfaceCallBack mCallback;
	/**
	 * Listener used only through mAsyncHttpResponseHandler, which only GetAdList posts with, so it
	 * must be set before a GetAdList response arrives.
	 */
	IServerInterfaceCallBack_V2 mCallback_V2;
	
	/**
	 * Replaces the single listener; because handlers read the field at response time, answers to
	 * requests already in flight also go to the new listener.
	 */
	public void setOnRequestFinishedListener(IServerInterfaceCallBack callback) {
		mCallback = callback;
	}
	
	/**
	 * Only GetAdList's responses reach this listener; setting it has no effect on the other
	 * request methods.
	 */
	public void setOnRequestFinishedListener_V2(IServerInterfaceCallBack_V2 callback) {
		mCallback_V2 = callback;
	}	

	/**
	 * Checked first by each instance request method; while null, those methods send nothing and
	 * never call a listener.
	 */
	private Context mContext = null;
	
	/**
	 * The Context passed here supplies the user ID, auth sign, version and channel name through
	 * CommonUtil for every request.
	 */
	public UserInterfaces(Context cxt) {
		mContext = cxt;
	}

	/**
	 * One handler instance serves every GetAdList call on this object; it does no parsing and
	 * passes each response through to mCallback_V2.
	 */
	private AsyncHttpResponseHandler mAsyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		 
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, 
				Throwable error) {
			NLog.e("UserInterfaces", "Http response onFailure");

			NLog.e("onSuccess", "Throwable arg3 = " + error.getMessage());

			// The status code, headers, body and Throwable are forwarded exactly as received, so
			// the GetAdList listener does its own error handling.
			mCallback_V2.onFailure(statusCode, headers, responseBody, error);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			NLog.e("UserInterfaces", "Http response onSuccess");
			
			// The body is decoded with the platform charset only for the log; the listener still
			// receives the original bytes.
			NLog.e("onSuccess", "arg2 = " + new String(responseBody));

			mCallback_V2.onSuccess(statusCode, headers, responseBody);
		}
	};

	/**
	 * Asks for the ad list with the stored user ID and auth sign and userType "student"; the
	 * answer is delivered raw to mCallback_V2, and an encoding failure is only logged, never
	 * reported to a listener.
	 */
	public void GetAdList() {
		NLog.e("UserInterfaces", "getAdList Enter");

		if (mContext == null) {
			return;
		}
		
		final String method = "getADList";
		String url = CommonUtil.URL_PREFIX + "m=" + method;

		NLog.e("getAdList", "urlString = " + url);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("userID", CommonUtil.getUserId(mContext)));
		params.add(new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext)));
		params.add(new BasicNameValuePair("userType", "student"));

		NLog.e("getAdList", "list size = " + params.size());

		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			
			// Unlike the other methods, the headers are set inside the try, after the entity has
			// been built, so an encoding failure skips both the headers and the post.
			HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
			HttpUtil.setHeader("Platform", "android");
			HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
			
			HttpUtil.post(mContext, url, entity, "application/x-www-form-urlencoded", mAsyncHttpResponseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			NLog.e("getAdList", e.getMessage());
		}

		NLog.e("UserInterfaces", "getAdList Exit");
	}
	
	/**
	 * Static, so it takes its Context as an argument and does not check it for null; it posts the
	 * stored credentials to m=kill without setting the three headers, and the outcome reaches no
	 * listener.
	 */
	public static void killForTest(Context context) {
		final String apiString = CommonUtil.URL_PREFIX + "m=kill";
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		NameValuePair c1 = new BasicNameValuePair("userID", CommonUtil.getUserId(context));
		NameValuePair c2 = new BasicNameValuePair("authSign", CommonUtil.getAuthSign(context));
		nameValuePairs.add(c1);
		nameValuePairs.add(c2);
		UrlEncodedFormEntity httpEntity = null;
		try {
			httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Both handler methods are empty, so success and failure are indistinguishable to the
		// caller.
		HttpUtil.post(context, apiString, httpEntity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			}
		});
	}

    /**
     * Requests an SMS code at the V2 prefix without credentials; the result argument to the
     * listener is always null and only the code text carries the outcome.
     */
    public void getSMSCodeV2(String num, boolean exist) {
        if (mContext == null)
            return;
        final String method = "getSMSCode";

        String url = CommonUtil.URL_V2_PREFIX + "m=" + method;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePair c1 = new BasicNameValuePair("phonenum", num);
        // exist true sends type "exist", for a number already registered; false sends type "new".
        NameValuePair c3 = exist? new BasicNameValuePair("type", "exist") : new BasicNameValuePair("type", "new");
        params.add(c1);
        params.add(c3);
        UrlEncodedFormEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
        HttpUtil.setHeader("Platform", "android");
        HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
        // Failure reports "-1" whenever a Throwable is supplied, otherwise the HTTP status as
        // text, for example "404".
        HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                if (error!=null) {
                    mCallback.onRequestFinished(null, "-1");
                } else {
                    mCallback.onRequestFinished(null, ""+statusCode);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Starts at -1 so that a body that cannot be read as JSON, or lacks an integer
                // statusCode, is reported as "-1".
                int smsState = -1;
                try {
                    String responseStr = new String(response);
                    JSONObject cjo = new JSONObject(responseStr);
                    // Casting the Object to int unboxes it as an Integer; a non-integer value
                    // throws ClassCastException and a missing key throws JSONException, and both
                    // are caught below.
                    smsState = (int) cjo.get("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The return does not skip the finally block, so the listener is called
                    // exactly once on every path: body {"statusCode":0} reports "0", an
                    // unparseable body reports "-1".
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    mCallback.onRequestFinished(null, ""+smsState);
                }
            }
        });	
    
    }
    
	/**
	 * Older SMS-code request at the V1 prefix that sends only the phone number and uses the
	 * "timeout"/"status:" reporting style.
	 */
	public void getSMSCode(String num) {

		if (mContext == null) {
			return;
		}

		final String method = "getSMSCode";
		String url = CommonUtil.URL_PREFIX + "m=" + method;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair c1 = new BasicNameValuePair("phonenum", num);
		params.add(c1);
		
		UrlEncodedFormEntity httpEntity = null;
		try {
			httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
		HttpUtil.setHeader("Platform", "android");
		HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
		HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, 
					Throwable error) {
				// Throwable.toString starts with the class name, so only a ConnectTimeoutException
				// maps to "timeout"; any other error class, including other timeouts, gives
				// "status:" plus the code, for example "status:500".
				if (error.toString().startsWith("org.apache.http.conn.ConnectTimeoutException")) {
					mCallback.onRequestFinished(null, "timeout");
				} else {
					mCallback.onRequestFinished(null, "status:"+statusCode);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				// This initial 0 is never reported, since every path that reaches the listener has
				// either read the value or reports fixed text.
				int smsState = 0;
				try {
					String responseStr = new String(response);
					JSONObject cjo = new JSONObject(responseStr);
					smsState = (int) cjo.get("statusCode");
					// A server code other than RESULT_CODE_OK is reported as error text with the
					// literal 200 and that code, for example "status:200; response:7" when 7 is
					// not RESULT_CODE_OK.
					if (smsState != CommonUtil.RESULT_CODE_OK) {
						mCallback.onRequestFinished(null, "status:"+"200; "+"response:"+smsState);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An unreadable body reports only "status:200", with no server code, because
					// none could be read.
					mCallback.onRequestFinished(null, "status:200");
					return;
				} catch (Exception e) {
					e.printStackTrace();
					mCallback.onRequestFinished(null, "status:200");
					return;
				}
				// Only the accepted path passes a result, the server code boxed as an Integer,
				// with a null code text.
				mCallback.onRequestFinished(smsState, null);
			}
		});
		
	}
	
    /**
     * Sets a new password for the signed-in user; the password is reduced to a SHA-256 digest
     * rendered by SecurityUtil.BinaryToHexString before sending, so the plain text is never
     * posted. password must be non-null, since getBytes is called before any check.
     */
    public void setPasswordV2(String password) {
        if (mContext == null) {
            return;
        }

        final String method = "setPasswd";
        String url = CommonUtil.URL_V2_PREFIX + "m=" + method;
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePair c1 = new BasicNameValuePair("userID", CommonUtil.getUserId(mContext));
        NameValuePair c2 = new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext));
        // getBytes uses the platform default charset, so the digest of a non-ASCII password
        // depends on that charset; the same conversion is used by resetPasswordV2, signupV2 and
        // loginV2.
        byte[] tmpResult = SecurityUtil.getMesssageDigest("SHA-256", password.getBytes());
        String finalResult = SecurityUtil.BinaryToHexString(tmpResult);
        NameValuePair c3 = new BasicNameValuePair("passwd", finalResult);

        params.add(c1);
        params.add(c2);
        params.add(c3);
        
        UrlEncodedFormEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            // An encoding failure is reported as "-1", but any other exception returns without
            // calling the listener.
            mCallback.onRequestFinished(null, "-1");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
        HttpUtil.setHeader("Platform", "android");
        HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
        HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, 
                    Throwable error) {
                if (error!=null) {
                    mCallback.onRequestFinished(null, "-1");
                } else {
                    mCallback.onRequestFinished(null, ""+statusCode);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // As in getSMSCodeV2, -1 is what the listener gets when the body has no readable
                // integer statusCode.
                int ret = -1;
                try {
                    String responseStr = new String(response);
                    JSONObject cjo = new JSONObject(responseStr);
                    ret = (int) cjo.get("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    // Runs after both catch returns, so the listener always receives the code
                    // text, with a null result, for every successful HTTP response.
                    mCallback.onRequestFinished(null, ""+ret);
                }
            }
        });

    }

    /**
     * Resets a forgotten password without stored credentials: the account is named by phone number
     * and proven by the SMS code, and the new password is sent as its SHA-256 hex digest.
     */
    public void resetPasswordV2(String phoneNumber, String verificationCode, String password) {
        if (mContext == null) {
            return;
        }

        final String method = "resetPwd";
        String url = CommonUtil.URL_V2_PREFIX + "m=" + method;

        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePair c1 = new BasicNameValuePair("phonenum", phoneNumber);
        NameValuePair c2 = new BasicNameValuePair("smscode", verificationCode);
        byte[] tmpResult = SecurityUtil.getMesssageDigest("SHA-256", password.getBytes());
        String finalResult = SecurityUtil.BinaryToHexString(tmpResult);
        NameValuePair c3 = new BasicNameValuePair("passwd", finalResult);

        params.add(c1);
        params.add(c2);
        params.add(c3);
        
        UrlEncodedFormEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            // Encoding failure reports "-1"; other exceptions below return without a report.
            mCallback.onRequestFinished(null, "-1");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
        HttpUtil.setHeader("Platform", "android");
        HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
        HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, 
                            Throwable error) {
                        if (error != null) {
                            mCallback.onRequestFinished(null, "-1");
                        } else {
                            mCallback.onRequestFinished(null, ""+statusCode);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        int ret = -1;
                        try {
                            String responseStr = new String(response);
                            JSONObject cjo = new JSONObject(responseStr);
                            ret = (int) cjo.get("statusCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        } finally {
                            // The listener gets only the code text, "-1" when the body could not
                            // be read, and a null result in every case.
                            mCallback.onRequestFinished(null, ""+ret);
                        }
                    }
                });

    }
    
    /**
     * Registers a new "student" account from a phone number and SMS code, sending nick and avatar
     * as given and the password as its SHA-256 hex digest; passwd must be non-null.
     */
    public void signupV2(String phonenum, String smscode, String nick ,String avatar, String passwd) {
        if (mContext == null) {
            return;
        }
        final String method ="register";
        String url = CommonUtil.URL_V2_PREFIX + "m=" + method;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        byte[] tmpResult = SecurityUtil.getMesssageDigest("SHA-256", passwd.getBytes());
        String finalResult = SecurityUtil.BinaryToHexString(tmpResult);
        
        NameValuePair c1 = new BasicNameValuePair("phonenum", phonenum);
        NameValuePair c2 = new BasicNameValuePair("userType", "student");
        NameValuePair c3 = new BasicNameValuePair("smscode", smscode);
        NameValuePair c4 = new BasicNameValuePair("nick", nick);
        NameValuePair c5 = new BasicNameValuePair("avatar", avatar);
        NameValuePair c6 = new BasicNameValuePair("passwd", finalResult);

        params.add(c1);
        params.add(c2);
        params.add(c3);
        params.add(c4);
        params.add(c5);
        params.add(c6);
        
        UrlEncodedFormEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            mCallback.onRequestFinished(null, "-1");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
        HttpUtil.setHeader("Platform", "android");
        HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
        HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded", 
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, 
                            Throwable error) {
                        if (error!=null) {
                            mCallback.onRequestFinished(null, "-1");
                        } else {
                            mCallback.onRequestFinished(null, ""+statusCode);
                        }
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        Gson g = new Gson();
                        LoginResult ret = parse(g, response, LoginResult.class);
                        // The parsed LoginResult is passed whether or not its code is
                        // RESULT_CODE_OK, so the listener must check the code text itself; an
                        // unreadable body gives (null, "-1").
                        mCallback.onRequestFinished(ret, ret == null ? "-1" : ""+ret.getStatusCode());
                    }
                });
    }

    /**
     * Logs in at the V2 prefix either by password or by SMS code, choosing by whether passwd is
     * null.
     */
    public void loginV2(String phonenum, String smscode, String passwd) {
        if (mContext == null) {
            return;
        }
        final String method ="login";
        String url = CommonUtil.URL_V2_PREFIX + "m=" + method;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        NameValuePair c1 = new BasicNameValuePair("phonenum", phonenum);
        NameValuePair c2 = new BasicNameValuePair("userType", "student");

        params.add(c1);
        params.add(c2);
        // A non-null passwd sends its digest and ignores smscode entirely; a null passwd sends
        // smscode instead, which may itself be null.
        if (passwd != null) {
            byte[] tmpResult = SecurityUtil.getMesssageDigest("SHA-256", passwd.getBytes());
            String finalResult = SecurityUtil.BinaryToHexString(tmpResult);
            NameValuePair c3 = new BasicNameValuePair("passwd", finalResult);
            params.add(c3);
        } else {
            NameValuePair c3 = new BasicNameValuePair("smscode", smscode);
            params.add(c3);

        }	
        
        UrlEncodedFormEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            mCallback.onRequestFinished(null, "-1");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
        HttpUtil.setHeader("Platform", "android");
        HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
        // Same numeric reporting as signupV2: "-1" for a Throwable, the HTTP status otherwise, and
        // on success the parsed LoginResult with its code as text.
        HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded", 
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, 
                        Throwable error) {
                        if (error != null) {
                            mCallback.onRequestFinished(null, "-1");
                        } else {
                            mCallback.onRequestFinished(null, ""+statusCode);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        Gson g = new Gson();
                        LoginResult ret = parse(g, response, LoginResult.class);
                        mCallback.onRequestFinished(ret, ret == null ? "-1" : ""+ret.getStatusCode());
                    }
                });
    }
	
	/**
	 * Older SMS-code login at the V1 prefix; only a reply whose code equals RESULT_CODE_OK
	 * delivers a LoginResult, everything else arrives as error text.
	 */
	public void login(String num, String code) {

		if (mContext == null) {
			return;
		}

		final String method ="login";
		String url = CommonUtil.URL_PREFIX + "m=" + method;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair c1 = new BasicNameValuePair("phonenum", num);
		NameValuePair c2 = new BasicNameValuePair("userType", "student");
		NameValuePair c3 = new BasicNameValuePair("smscode", code);

		params.add(c1);
		params.add(c2);
		params.add(c3);
		
		UrlEncodedFormEntity httpEntity = null;
		try {
			httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// This style reports the exception's class name as the code text rather than "-1".
			mCallback.onRequestFinished(null, "UnsupportedEncodingException");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
		HttpUtil.setHeader("Platform", "android");
		HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
		HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, 
					Throwable error) {
				if (error.toString().startsWith("org.apache.http.conn.ConnectTimeoutException")) {
					mCallback.onRequestFinished(null, "timeout");
				} else {
					mCallback.onRequestFinished(null, "status:"+statusCode);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				Gson g = new Gson();
				LoginResult ret = parse(g, response, LoginResult.class);
				// A null parse and a refused login share this branch; the text carries the raw
				// body when parsing failed and the server code otherwise.
				if (ret == null || ret.getStatusCode() != CommonUtil.RESULT_CODE_OK) {
					mCallback.onRequestFinished(null, "status:"+"200; "+"response:"+(ret == null ? new String(response) : ret.getStatusCode()));
					return;
				}
				mCallback.onRequestFinished(ret, null);
			}
		});
	}
	
	/**
	 * Tells the server the stored user is signing out and reports nothing: both handlers are empty
	 * and no exception path calls a listener, so mCallback need not be set.
	 */
	public void logout() {

		if (mContext == null) {
			return;
		}

		
		final String method = "logout";
		String url = CommonUtil.URL_PREFIX + "m=" + method;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair c1 = new BasicNameValuePair("userID", CommonUtil.getUserId(mContext));
		NameValuePair c2 = new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext));

		params.add(c1);
		params.add(c2);
		
		UrlEncodedFormEntity httpEntity = null;
		try {
			httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
		HttpUtil.setHeader("Platform", "android");
		HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
		HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, 
					Throwable error) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

			}
		});

	
	}

    /**
     * Re-authenticates with the stored user ID and auth sign at the V1 prefix, yet reports in the
     * numeric style: "-1" or the HTTP status on failure, the parsed LoginResult with its code text
     * on success.
     */
    public void autologin() {	
        if (mContext == null) {
            return;
        }

        final String method = "autoLogin";
        String url = CommonUtil.URL_PREFIX + "m=" + method;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePair c1 = new BasicNameValuePair("userID", CommonUtil.getUserId(mContext));
        NameValuePair c2 = new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext));
        NameValuePair c3 = new BasicNameValuePair("userType", "student");

        params.add(c1);
        params.add(c2);
        params.add(c3);
        UrlEncodedFormEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            mCallback.onRequestFinished(null, "-1");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
        HttpUtil.setHeader("Platform", "android");
        HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
        HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, 
                    Throwable error) {
                if (error != null) {
                    mCallback.onRequestFinished(null, "-1");
                } else {
                    mCallback.onRequestFinished(null, ""+statusCode);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                Gson g = new Gson();
                LoginResult ret = parse(g, response, LoginResult.class);
                // A refused auto-login still delivers the parsed LoginResult; the listener tells
                // success from refusal only by the code text.
                mCallback.onRequestFinished(ret, ret == null ? "-1" : ""+ret.getStatusCode());
            }
        });
    }
	
	/**
	 * Logs in with a third-party account: qqInfo supplies openid, token, nick, avatar and expire,
	 * and must be non-null since its getters are called directly; ssotype names the provider.
	 */
	public void ssoLogin(QQSSOInfo qqInfo, String ssotype) {
		if (mContext == null) {
			return;
		}
		
		final String method = "ssoLogin";
		String url = CommonUtil.URL_PREFIX + "m=" + method;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair c1 = new BasicNameValuePair("openid", qqInfo.getOpenid());
		NameValuePair c2 = new BasicNameValuePair("token", qqInfo.getToken());
		NameValuePair c3 = new BasicNameValuePair("nick", qqInfo.getNick());
		NameValuePair c4 = new BasicNameValuePair("avatar", qqInfo.getAvatar());
		NameValuePair c5 = new BasicNameValuePair("expire", qqInfo.getExpire());
		NameValuePair c6 = new BasicNameValuePair("ssoType", ssotype);
		NameValuePair c7 = new BasicNameValuePair("userType", "student");

		params.add(c1);
		params.add(c2);
		params.add(c3);
		params.add(c4);
		params.add(c5);
		params.add(c6);
		params.add(c7);
		UrlEncodedFormEntity httpEntity = null;
		try {
			httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			mCallback.onRequestFinished(null, "UnsupportedEncodingException");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			// In this method every exception while building the entity is reported, as
			// "UnsupportedEncodingException" or "Exception", so the listener always hears back.
			mCallback.onRequestFinished(null, "Exception");
			return;
		}
		HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
		HttpUtil.setHeader("Platform", "android");
		HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
		HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, 
					Throwable error) {
				if (error.toString().startsWith("org.apache.http.conn.ConnectTimeoutException")) {
					mCallback.onRequestFinished(null, "timeout");
				} else {
					mCallback.onRequestFinished(null, "status:"+statusCode);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				Gson g = new Gson();
				LoginResult ret = parse(g, response, LoginResult.class);
				// Only a LoginResult with code RESULT_CODE_OK is passed as a result; a refusal or
				// unreadable body becomes "status:200; response:" text.
				if (ret == null || ret.getStatusCode() != CommonUtil.RESULT_CODE_OK) {
					mCallback.onRequestFinished(null, "status:"+"200; "+"response:"+(ret == null ? new String(response) : ret.getStatusCode()));
					return;
				}
				mCallback.onRequestFinished(ret, null);
			}
		});
	}

	/**
	 * Links a third-party account to the signed-in user, sending the stored credentials first and
	 * then the same SSO fields as ssoLogin except userType.
	 */
	public void bindSSO(QQSSOInfo qqInfo, String ssotype) {
		if (mContext == null) {
			return;
		}

		final String method = "bindSSO";
		String url = CommonUtil.URL_PREFIX + "m=" + method;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair c8 = new BasicNameValuePair("userID", CommonUtil.getUserId(mContext));
		NameValuePair c9 = new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext));
		NameValuePair c1 = new BasicNameValuePair("openid", qqInfo.getOpenid());
		NameValuePair c2 = new BasicNameValuePair("token", qqInfo.getToken());
		NameValuePair c3 = new BasicNameValuePair("nick", qqInfo.getNick());
		NameValuePair c4 = new BasicNameValuePair("avatar", qqInfo.getAvatar());
		NameValuePair c5 = new BasicNameValuePair("expire", qqInfo.getExpire());
		NameValuePair c6 = new BasicNameValuePair("ssoType", ssotype);

		params.add(c8);
		params.add(c9);
		params.add(c1);
		params.add(c2);
		params.add(c3);
		params.add(c4);
		params.add(c5);
		params.add(c6);

		UrlEncodedFormEntity httpEntity = null;
		try {
			httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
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
		HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, 
					Throwable error) {
				if (error.toString().startsWith("org.apache.http.conn.ConnectTimeoutException")) {
					mCallback.onRequestFinished(null, "timeout");
				} else {
					mCallback.onRequestFinished(null, "status:"+statusCode);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				Gson g = new Gson();
				// The reply is parsed only for its status code, as a RequestStatusCode, and that
				// object is the result on acceptance.
				RequestStatusCode ret = parse(g, response, RequestStatusCode.class);
				if (ret == null || ret.getStatusCode() != CommonUtil.RESULT_CODE_OK) {
					mCallback.onRequestFinished(null, "status:"+"200; "+"response:"+(ret == null ? new String(response) : ret.getStatusCode()));
					return;
				}
				mCallback.onRequestFinished(ret, null);
			}
		});
	}
	
	/**
	 * Unlinks a third-party account by posting to the same m=bindSSO endpoint as bindSSO, with
	 * action "unbind" and the provider type but no account fields.
	 */
	public void unBindSSO(String sstype) {

		if (mContext == null) {
			return;
		}

		final String method = "bindSSO";
		String url = CommonUtil.URL_PREFIX + "m=" + method;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair c1 = new BasicNameValuePair("userID", CommonUtil.getUserId(mContext));
		NameValuePair c2 = new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext));
		NameValuePair c3 = new BasicNameValuePair("action", "unbind");
		NameValuePair c4 = new BasicNameValuePair("ssoType", sstype);

		params.add(c1);
		params.add(c2);
		params.add(c3);
		params.add(c4);

		UrlEncodedFormEntity httpEntity = null;
		try {
			httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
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
		HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, 
					Throwable error) {
				if (error.toString().startsWith("org.apache.http.conn.ConnectTimeoutException")) {
					mCallback.onRequestFinished(null, "timeout");
				} else {
					mCallback.onRequestFinished(null, "status:"+statusCode);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				Gson g = new Gson();
				RequestStatusCode ret = parse(g, response, RequestStatusCode.class);
				// Accepted only when the server code equals RESULT_CODE_OK; otherwise the listener
				// gets null and the error text.
				if (ret == null || ret.getStatusCode() != CommonUtil.RESULT_CODE_OK) {
					mCallback.onRequestFinished(null, "status:"+"200; "+"response:"+(ret == null ? new String(response) : ret.getStatusCode()));
					return;
				}
				mCallback.onRequestFinished(ret, null);
			}
		});
	}
	
	/**
	 * Fetches the signed-in user's SSO links with only the stored credentials; a GetSSOInfo
	 * reaches the listener only when its code is RESULT_CODE_OK.
	 */
	public void getSSOInfo() {

		if (mContext == null) {
			return;
		}

		final String method = "getSSOInfo";
		String url = CommonUtil.URL_PREFIX + "m=" + method;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair c1 = new BasicNameValuePair("userID", CommonUtil.getUserId(mContext));
		NameValuePair c2 = new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext));

		params.add(c1);
		params.add(c2);

		UrlEncodedFormEntity httpEntity = null;
		try {
			httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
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
		HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, 
					Throwable error) {
				if (error.toString().startsWith("org.apache.http.conn.ConnectTimeoutException")) {
					mCallback.onRequestFinished(null, "timeout");
				} else {
					mCallback.onRequestFinished(null, "status:"+statusCode);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				Gson g = new Gson();
				GetSSOInfo ret = parse(g, response, GetSSOInfo.class);
				if (ret == null || ret.getStatusCode() != CommonUtil.RESULT_CODE_OK) {
					mCallback.onRequestFinished(null, "status:"+"200; "+"response:"+(ret == null ? new String(response) : ret.getStatusCode()));
					return;
				}
				mCallback.onRequestFinished(ret, null);

			}
		});
	}

	/**
	 * Binds a phone number to the signed-in user at m=bindMobile, proven by the SMS code; the
	 * reply is read as a LoginResult and passed only when accepted.
	 */
	public void bindPhone(String phoneNumber, String verificationCode) {

		if (mContext == null) {
			return;
		}

		final String method = "bindMobile";
		String url = CommonUtil.URL_PREFIX + "m=" + method;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair c1 = new BasicNameValuePair("userID", CommonUtil.getUserId(mContext));
		NameValuePair c2 = new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext));
		NameValuePair c3 = new BasicNameValuePair("phonenum", phoneNumber);
		NameValuePair c5 = new BasicNameValuePair("smscode", verificationCode);

		params.add(c1);
		params.add(c2);
		params.add(c3);
		params.add(c5);

		UrlEncodedFormEntity httpEntity = null;
		try {
			httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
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
		HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, 
					Throwable error) {
				if (error.toString().startsWith("org.apache.http.conn.ConnectTimeoutException")) {
					mCallback.onRequestFinished(null, "timeout");
				} else {
					mCallback.onRequestFinished(null, "status:"+statusCode);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				Gson g = new Gson();
				LoginResult ret = parse(g, response, LoginResult.class);
				if (ret == null || ret.getStatusCode() != CommonUtil.RESULT_CODE_OK) {
					mCallback.onRequestFinished(null, "status:"+"200; "+"response:"+(ret == null ? new String(response) : ret.getStatusCode()));
					return;
				}
				mCallback.onRequestFinished(ret, null);

			}
		});
	}
	
	/**
	 * Updates the signed-in user's profile, sending only the fields that are set, and reports in
	 * the numeric style: any parsed reply goes to the listener with its code text.
	 */
	public void changeUserInfo(UserInfo newUserInfo, String nick) {
		if (mContext == null) {
			return;
		}
		
		final String method = "changeUserInfo";
		String url = CommonUtil.URL_PREFIX + "m=" + method;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userID", CommonUtil.getUserId(mContext)));
		params.add(new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext)));	

		// With a null newUserInfo the request carries only the credentials and nick.
		if (newUserInfo != null) {
			if (newUserInfo.getName() != null) {
				params.add(new BasicNameValuePair("name", newUserInfo.getName()));
			}

			if (newUserInfo.getAddress() != null) {
				// city is sent only when both the address and its city are non-null; grade below
				// follows the same two-level rule with the student info.
				if (newUserInfo.getAddress().getCity() != null)
					params.add(new BasicNameValuePair("city", newUserInfo.getAddress().getCity()));
			}

			if (newUserInfo.getGender() != null) {
				params.add(new BasicNameValuePair("gender", newUserInfo.getGender()));
			}
			
			if (newUserInfo.getBirthday() != null) {
				params.add(new BasicNameValuePair("birthday", newUserInfo.getBirthday()));
			}
			
			if (newUserInfo.getStudentInfo() != null) {
				if (newUserInfo.getStudentInfo().getGrade() != null)
					params.add(new BasicNameValuePair("grade", newUserInfo.getStudentInfo().getGrade()));
			}
			
			if (newUserInfo.getAvatar() != null) {
				params.add(new BasicNameValuePair("avatar", newUserInfo.getAvatar()));
			}	              
		}
	                
		
		// nick is appended on every call, after all optional fields, whether or not it is null.
		params.add(new BasicNameValuePair("nick", nick));
		
		UrlEncodedFormEntity httpEntity = null;
		try {
			httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			mCallback.onRequestFinished(null, "-1");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			// Both exception kinds report "-1" here, so the listener always hears back when the
			// entity cannot be built.
			mCallback.onRequestFinished(null, "-1");
			return;
		}
		
		HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
		HttpUtil.setHeader("Platform", "android");
		HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
		
		HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded", 
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] 
							responseBody, Throwable error) {
						if (error != null) {
							mCallback.onRequestFinished(null, "-1");
						} else {
							mCallback.onRequestFinished(null, ""+statusCode);
						}
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						Gson g = new Gson();
						ChangeUserInfoRes ret = parse(g, response, ChangeUserInfoRes.class);
						// A refused change is still delivered as the parsed ChangeUserInfoRes;
						// only its code text tells the listener it failed.
						mCallback.onRequestFinished(ret, ret == null ? "-1" : ""+ret.getStatusCode());
					}
				});
	}

    /**
     * Changes one profile field named by key, at the same endpoint as changeUserInfo; failures use
     * the numeric style but the success path uses the "status:" text style, so the listener sees
     * both kinds of text.
     */
    public void changeUserInfo_V2(String key, String value) {

        if (mContext == null) {
            return;
        }

        final String method = "changeUserInfo";
        String url = CommonUtil.URL_PREFIX + "m=" + method;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePair c1 = new BasicNameValuePair("userID", CommonUtil.getUserId(mContext));
        NameValuePair c2 = new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext));
        NameValuePair c3 = new BasicNameValuePair(key, value);

        params.add(c1);
        params.add(c2);
        params.add(c3);

        UrlEncodedFormEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            mCallback.onRequestFinished(null, "-1");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            mCallback.onRequestFinished(null, "-1");
            return;
        }
        
        HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
        HttpUtil.setHeader("Platform", "android");
        HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
        HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded", 
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] 
                            responseBody, Throwable error) {
                        if (error != null) {
                            mCallback.onRequestFinished(null, "-1");
                        } else {
                            mCallback.onRequestFinished(null, ""+statusCode);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        Gson g = new Gson();
                        ChangeUserInfoRes ret = parse(g, response, ChangeUserInfoRes.class);
                        // A refused change is reported as an error, so the caller does not keep it.
                        if (ret == null || ret.getStatusCode() != CommonUtil.RESULT_CODE_OK) {
                            // For example, an unreadable body yields "status:200; response:"
                            // followed by the body text itself.
                            mCallback.onRequestFinished(null, "status:"+"200; "+"response:"+(ret == null ? new String(response) : ret.getStatusCode()));
                            return;
                        }
                        mCallback.onRequestFinished(ret, null);

                    }
                });
    }
	
	/**
	 * Reads social info; the stored credentials are always sent, and userID, when non-null, is
	 * added as u_id to name a user.
	 */
	public void getUserSocialInfo(String userID) {
		NLog.i("UserInterfaces", "getUserSocialInfo Enter");
		
		if (mContext == null) {
			NLog.i("UserInterfaces", "getUserSocialInfo mContext == null, return");
			return;
		}
		
		final String method ="getUserSocialInfo";
		String url = CommonUtil.URL_PREFIX + "m=" + method;

		NLog.i("UserInterfaces", "getUserSocialInfo urlStr = " + url);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair c1 = new BasicNameValuePair("userID", CommonUtil.getUserId(mContext));
		NameValuePair c2 = new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext));
		
		params.add(c1);
	    params.add(c2);
	    
	    // With a null userID no u_id field is sent and the request carries only the caller's own
	    // credentials.
	    if (userID != null) {
	    	params.add(new BasicNameValuePair("u_id",userID));
	    }

	    NLog.i("UserInterfaces", "getUserSocialInfo list size = " + params.size());
	    
	    UrlEncodedFormEntity httpEntity = null;
		try {
			httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			NLog.i("UserInterfaces", "UnsupportedEncodingException e = " + e1.getMessage());
			
			mCallback.onRequestFinished(null, "-1");
			return;
		} catch (Exception e) {
			// Unlike the encoding case above, which reports "-1", this exception is only logged
			// and the listener is not called.
			NLog.i("UserInterfaces", "Exception e = " + e.getMessage());
			
			return;
		}
		
		HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
		HttpUtil.setHeader("Platform", "android");
		HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
		HttpUtil.post(mContext, url, httpEntity, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, 
					Throwable error) {
				if (error!=null) {
					mCallback.onRequestFinished(null, "-1");

					NLog.i("UserInterfaces", "getUserSocialInfo onFailure -1");
				} else {
					mCallback.onRequestFinished(null, ""+statusCode);

					NLog.i("UserInterfaces", "getUserSocialInfo onFailure statusCode = " + statusCode);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				NLog.i("UserInterfaces", "getUserSocialInfo onSuccess responseBody = " + new String(response));
				
				Gson g = new Gson();
				GetUserSocialInfoRes ret = parse(g, response, GetUserSocialInfoRes.class);
				// Any parsed GetUserSocialInfoRes is passed with its code as text; an unreadable
				// body gives (null, "-1").
				mCallback.onRequestFinished(ret, ret == null ? "-1" : ""+ret.getStatusCode());
			}
		});
		// Logged once HttpUtil.post has returned, which can be before either handler method has
		// run.
		NLog.i("UserInterfaces", "getUserSocialInfo Exit"); 
	}
 
    /** The reply parsed, or null when the body is empty or not JSON (the call then fails). */
    static <T> T parse(Gson g, byte[] response, Class<T> type) {
        try {
            // The body is decoded with the platform default charset; a null body, malformed JSON
            // or a type mismatch throws inside this try and ends as null, while JSON that lacks
            // some fields still parses with those fields left at their defaults.
            return g.fromJson(new String(response), type);
        } catch (Exception e) {
            return null;
        }
    }
}
