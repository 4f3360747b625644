/*
 * Builds and posts the order API requests (list, create, cancel, detail, rating, subject list,
 * extra time) as UTF-8 form bodies and hands each reply to one of two listeners. Each request
 * method returns at once when no Context was given. Otherwise it sends the user ID and auth
 * signature from CommonUtil plus its own fields, sets the Client, Platform and Channel headers,
 * and posts asynchronously. getOrdList, genOrder, cancelOrder and getSubjectList share one handler
 * that passes the raw reply to the V2 listener. getOrderDetail, remarkOrder and addOrderTime use
 * their own handlers, which reduce the reply to a status-code string for the first listener. The
 * listener a request reports to must be set before that request is sent.
 */
package com.zalnolor.callcall.httpInterface;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalnolor.callcall.entity.GetOrderDetailRes;
import com.zalnolor.callcall.entity.OrderInfo;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.util.HttpUtil;
import com.zalnolor.util.NLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInterfaces
{
    private static final String TAG = "OrderInterfaces";
    private Context mContext = null;
    /**
     * Stores the context used to read the user ID, auth signature, version and channel and to
     * post. If it is null, every request method returns before sending anything or calling a
     * listener.
     */
    public OrderInterfaces(Context ctx)
    { mContext = ctx; }

    /**
     * Listener for getOrderDetail, remarkOrder and addOrderTime. It receives a parsed result or
     * null, plus a status code as a string, with "-1" standing for failures.
     */
    IServerInterfaceCallBack mCallback;

    /**
     * Only one listener of each kind is held, so a later call replaces the earlier one for every
     * request that reports to it.
     */
    public void setOnRequestFinishedListener(IServerInterfaceCallBack callback)
    {
        mCallback = callback;
    }

    /**
     * Listener fed by the shared handler, receiving the raw HTTP status, headers and body of
     * getOrdList, genOrder, cancelOrder and getSubjectList.
     */
    IServerInterfaceCallBack_V2 mCallback_V2;

    public void setOnRequestFinishedListener(IServerInterfaceCallBack_V2 callback)
    {
        mCallback_V2 = callback;
    }

    // Request parameters for logging, with the auth signature hidden
    private static String paramsForLog(List<NameValuePair> params)
    {
        // A copy is built so the list that is actually sent keeps the real signature. Only the
        // authSign entry is swapped for a new pair with value ***, and every other pair is reused
        // as is.
        List<NameValuePair> masked = new ArrayList<NameValuePair>();
        for (NameValuePair p : params)
            masked.add("authSign".equals(p.getName()) ? new BasicNameValuePair(p.getName(), "***") : p);
        // Relies on the list's toString, and BasicNameValuePair prints name=value, so the result
        // looks like [userID=7, authSign=***, o_id=12].
        return masked.toString();
    }

    /**
     * One handler instance serves four request methods, so it carries nothing that says which
     * request a reply belongs to. The V2 listener has to tell them apart itself.
     */
    private AsyncHttpResponseHandler mAsyncHttpResponseHandler =  new AsyncHttpResponseHandler()
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            NLog.e(TAG, "Http response onSuccess");
            // The body is decoded with the platform default charset only for this log line; the
            // bytes are passed on unchanged.
            NLog.e("onSuccess", "responseBody = " + new String(responseBody));
            mCallback_V2.onSuccess(statusCode, headers, responseBody);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
        {
            NLog.e(TAG, "Http response onFailure");
            NLog.e("onSuccess", "error = " + error.getMessage());
            // Failures pass the status, headers, any error body and the Throwable through
            // untouched, leaving it to the listener to turn them into messages.
            mCallback_V2.onFailure(statusCode, headers, responseBody, error);
        }
    };

    /**
     * Requests one page of orders. startPos and pageSize go as decimal strings, so startPos 20
     * with pageSize 10 sends startPos=20 and pageSize=10, and the reply reaches the V2 listener.
     */
    public void getOrdList(int startPos, int pageSize, List<String> statusList, String gradeName, String SubjectName)
    {
        NLog.e(TAG, "getOrdList Enter");
        if(mContext == null) return;
        String serverIP = CommonUtil.CALLCALL_SERVER_ADDRESS;
        int serverPort = CommonUtil.HTTP_PORT;
        String strUrl = "http://"+serverIP+":"+Integer.toString(serverPort)+"/api?m=getOrdList";
        NLog.e("getOrdList", "urlString = "+strUrl);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userID", CommonUtil.getUserId(mContext)));
        params.add(new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext)));
        params.add(new BasicNameValuePair("startPos", Integer.toString(startPos)));
        params.add(new BasicNameValuePair("pageSize", Integer.toString(pageSize)));
        // The whole status list is sent as one JSON array text, e.g. ["1","3"]; a null list
        // becomes the text null.
        params.add(new BasicNameValuePair("status",new Gson().toJson(statusList)));
        params.add(new BasicNameValuePair("grade", gradeName));
        params.add(new BasicNameValuePair("subject",SubjectName));
        NLog.e("getOrdList", "list toString = "+paramsForLog(params));
        UrlEncodedFormEntity uefe = null;

        try
        {
            uefe = new UrlEncodedFormEntity(params,"UTF-8");
            HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
            HttpUtil.setHeader("Platform", "android");
            HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
            HttpUtil.post(mContext, strUrl, uefe, "application/x-www-form-urlencoded", mAsyncHttpResponseHandler);
        }
        catch (UnsupportedEncodingException e) {
            // When the entity cannot be built, this catch only logs, so no request is sent and no
            // listener hears about it.
            e.printStackTrace();
            NLog.e("getOrdList", e.getMessage());
        }

        NLog.e(TAG, "getOrdList Exit");
    }

    /**
     * Creates an order and lets the V2 listener see the server's raw reply.
     */
    public void genOrder(OrderInfo orderInfo)
    {
        NLog.e(TAG, "genOrder Enter");
        if(mContext == null) return;
        String serverIP = CommonUtil.CALLCALL_SERVER_ADDRESS;
        int serverPort = CommonUtil.HTTP_PORT;
        String strUrl = "http://"+serverIP+":"+Integer.toString(serverPort)+"/api?m=genOrder";
        NLog.e("genOrder", "urlString = "+strUrl);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Gson gson = new Gson();
        // The whole OrderInfo is serialized against the OrderInfo class into one orderInfo field,
        // so the server receives JSON inside a form-encoded body.
        String strOrderInfo = gson.toJson(orderInfo,OrderInfo.class);
        params.add(new BasicNameValuePair("userID", CommonUtil.getUserId(mContext)));
        params.add(new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext)));
        params.add(new BasicNameValuePair("orderInfo", strOrderInfo));
        NLog.e("genOrder", "list toString = "+paramsForLog(params));
        UrlEncodedFormEntity uefe = null;

        try {
            uefe = new UrlEncodedFormEntity(params,"UTF-8");
            HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
            HttpUtil.setHeader("Platform", "android");
            HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
            HttpUtil.post(mContext, strUrl, uefe, "application/x-www-form-urlencoded",mAsyncHttpResponseHandler);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            NLog.e("genOrder", e.getMessage());
        }

        NLog.e(TAG, "genOrder Exit");
    }

    /**
     * Sends only the order ID as o_id besides the credentials; the reply goes to the V2 listener
     * unparsed.
     */
    public void cancelOrder(String orderID)
    {
        NLog.e(TAG, "cancelOrder Enter");
        if(mContext == null) return;
        String serverIP = CommonUtil.CALLCALL_SERVER_ADDRESS;
        int serverPort = CommonUtil.HTTP_PORT;
        String strUrl = "http://"+serverIP+":"+Integer.toString(serverPort)+"/api?m=cancelOrder";
        NLog.e("cancelOrder", "urlString = "+strUrl);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userID", CommonUtil.getUserId(mContext)));
        params.add(new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext)));
        params.add(new BasicNameValuePair("o_id", orderID));
        NLog.e("cancelOrder", "list toString = "+paramsForLog(params));
        UrlEncodedFormEntity uefe = null;

        try {
            uefe = new UrlEncodedFormEntity(params, "UTF-8");
            HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
            HttpUtil.setHeader("Platform", "android");
            HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
            HttpUtil.post(mContext, strUrl, uefe, "application/x-www-form-urlencoded",mAsyncHttpResponseHandler);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            NLog.e("cancelOrder", e.getMessage());
        }

        NLog.e(TAG, "cancelOrder Exit");
    }
    /**
     * Unlike the shared-handler requests, this one reports to the first listener, including a
     * failure to build the body, which is reported as "-1" before anything is sent.
     */
    public void getOrderDetail(String orderID){
        NLog.e(TAG, "getOrderDetail Enter");
        if(mContext == null) return;
        String serverIP = CommonUtil.CALLCALL_SERVER_ADDRESS;
        int serverPort = CommonUtil.HTTP_PORT;
        String strUrl = "http://"+serverIP+":"+Integer.toString(serverPort)+"/api?m=getOrderDetail";
        NLog.e(TAG, "urlString = "+strUrl);
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("userID", CommonUtil.getUserId(mContext)));
        param.add(new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext)));
        param.add(new BasicNameValuePair("o_id", orderID));
        NLog.e(TAG, "list toString = "+paramsForLog(param));

        UrlEncodedFormEntity uefe = null;
        try {
            uefe = new UrlEncodedFormEntity(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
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
        HttpUtil.post(mContext, strUrl,  uefe, "application/x-www-form-urlencoded",new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error){
                // A non-null Throwable collapses to "-1". Only when there is none is the HTTP
                // status passed on, e.g. 404 becomes "404".
                if(error != null){
                    mCallback.onRequestFinished(null, "-1");
                }
                else{
                    String retStr = "" + statusCode;
                    mCallback.onRequestFinished(null, retStr);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                NLog.i(TAG, "getOrderDetail Body: " + new String(responseBody));
                Gson gson = new Gson();
                // The parsed object is handed over together with its own statusCode as the string,
                // so a reply whose status code is 5 gives "5".
                GetOrderDetailRes ret = UserInterfaces.parse(gson, responseBody, GetOrderDetailRes.class);
                // A body that is not a reply (empty or not JSON) fails like an error.
                mCallback.onRequestFinished(ret, ret == null ? "-1" : "" + ret.getStatusCode());
            }
        });
        NLog.e(TAG, "getOrderDetail Exit");
    }

    /**
     * Sends a rating: stars as a decimal string, complainContent as choice and
     * otherComplainContent as content. If the body cannot be built, it returns without telling the
     * listener.
     */
    public void remarkOrder(String orderID, int stars, String complainContent,String otherComplainContent){
        NLog.e(TAG, "remarkOrder Enter");
        if(mContext == null) return;
        String serverIP = CommonUtil.CALLCALL_SERVER_ADDRESS;
        int serverPort = CommonUtil.HTTP_PORT;
        String strUrl = "http://"+serverIP+":"+Integer.toString(serverPort)+"/api?m=remarkOrder";
        NLog.e(TAG, "urlString = "+strUrl);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userID", CommonUtil.getUserId(mContext)));
        params.add(new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext)));
        params.add(new BasicNameValuePair("o_id", orderID));
        params.add(new BasicNameValuePair("stars", Integer.toString(stars)));
        params.add(new BasicNameValuePair("choice", complainContent));
        params.add(new BasicNameValuePair("content",otherComplainContent));
        NLog.e("getOrderDetail", "list toString = "+paramsForLog(params));
        UrlEncodedFormEntity uefe = null;
        try {
            uefe = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
        HttpUtil.setHeader("Platform", "android");
        HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));

        HttpUtil.post(mContext,strUrl, uefe, "application/x-www-form-urlencoded" , new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error)
            {
                if(error != null){
                    mCallback.onRequestFinished(null, "-1");
                }
                else{
                    String retStr = "" + statusCode;
                    mCallback.onRequestFinished(null, retStr);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                NLog.i(TAG, "getOrderDetail Body: " + new String(responseBody));
                // Starts at -1 so that any parse failure is reported as -1.
                int statusCode_int = -1;
                try {
                    String body = new String(responseBody);
                    JSONObject jb = new JSONObject(body);
                    Object ret = jb.get("statusCode");
                    // The cast needs statusCode to be a JSON integer. A string or fractional value
                    // throws ClassCastException, which is caught below and leaves -1.
                    statusCode_int = (Integer) ret;
                    // Every return here still runs the finally block, so the listener is called
                    // once with the parsed code or -1. The first argument is always null, since no
                    // body object is passed on.
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                finally {
                    mCallback.onRequestFinished(null, "" + statusCode_int);
                }
            }
        });

        NLog.e(TAG, "remarkOrder Exit");
    }

    /**
     * Sends only the credentials, and the reply reaches the V2 listener as raw bytes.
     */
    public void getSubjectList()
    {
        NLog.e(TAG, "getSubjectList Enter");
        if(mContext == null) return;
        String serverIP = CommonUtil.CALLCALL_SERVER_ADDRESS;
        int serverPort = CommonUtil.HTTP_PORT;
        String strUrl = "http://"+serverIP+":"+Integer.toString(serverPort)+"/api?m=getSubjectList";
        NLog.e("getOrderDetail", "urlString = "+strUrl);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userID", CommonUtil.getUserId(mContext)));
        params.add(new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext)));
        NLog.e("getSubjectList", "list toString = "+paramsForLog(params));
        UrlEncodedFormEntity uefe = null;
        try {
            uefe = new UrlEncodedFormEntity(params,"UTF-8");
            HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
            HttpUtil.setHeader("Platform", "android");
            HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
            HttpUtil.post(mContext, strUrl, uefe, "application/x-www-form-urlencoded",mAsyncHttpResponseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            NLog.e("getSubjectList", e.getMessage());
        }
        NLog.e(TAG, "getSubjectList Exit");
    }

    /**
     * Builds its URL from CommonUtil.URL_PREFIX instead of the address and port, sends addTime as
     * given and reports through the first listener. An encoding failure returns silently.
     */
    public void addOrderTime(String orderId,String addTime){
        if(mContext == null) return;
        NLog.i(TAG, "addOrderTime OrderID: " + orderId);
        NLog.i(TAG, "addOrderTime Time: " + addTime);
        String urlStr = CommonUtil.URL_PREFIX + "m=addOrderTime";
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        NameValuePair id = new BasicNameValuePair("userID", CommonUtil.getUserId(mContext));
        NameValuePair authSign = new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext));
        NameValuePair orderID = new BasicNameValuePair("o_id",orderId);
        NameValuePair time = new BasicNameValuePair("addTime",addTime);
        param.add(id);
        param.add(authSign);
        param.add(orderID);
        param.add(time);
        UrlEncodedFormEntity uefe = null;
        try {
            uefe = new UrlEncodedFormEntity(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        HttpUtil.setHeader("Client",CommonUtil.getVersion(mContext));
        HttpUtil.setHeader("Platform", "android");
        HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));

        HttpUtil.post(mContext,urlStr, uefe, "application/x-www-form-urlencoded" , new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error)
            {
                if(error != null){
                    mCallback.onRequestFinished(null, "-1");
                }
                else{
                    String retStr = "" + statusCode;
                    mCallback.onRequestFinished(null, retStr);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                NLog.i(TAG, "addOrderTime Body: " + new String(responseBody));
                int statusCode_int = -1;
                try {
                    String body = new String(responseBody);
                    JSONObject jb = new JSONObject(body);
                    Object ret = jb.get("statusCode");
                    // Same cast and finally pattern as remarkOrder: a statusCode of 3 is reported
                    // as "3", and anything unparseable as "-1".
                    statusCode_int = (Integer) ret;
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                finally {
                    mCallback.onRequestFinished(null, "" + statusCode_int);
                }
            }
        });
    }
}
