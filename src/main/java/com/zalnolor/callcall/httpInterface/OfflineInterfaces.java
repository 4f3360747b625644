/*
 * Each public method builds a form list that starts with the stored userID and authSign, adds its
 * own fields, and hands the list to post. With it go a server method name and the class to parse
 * the reply into. post sends the form, reads statusCode from the JSON reply and, only for
 * RESULT_CODE_OK, maps the whole body with Gson and unwraps it through payload. The listener field
 * is read when a reply arrives, not when the call is made, so it has to be set before calling and
 * left alone while replies are pending.
 */
package com.zalnolor.callcall.httpInterface;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalnolor.callcall.entity.GetFollowerRes;
import com.zalnolor.callcall.entity.GetMyOfflineAnswerListRes;
import com.zalnolor.callcall.entity.GetOfflineAnswerDetailRes;
import com.zalnolor.callcall.entity.GetOfflineAnswerListRes;
import com.zalnolor.callcall.entity.GetOfflineReplayListRes;
import com.zalnolor.callcall.entity.GetOfflineTagsRes;
import com.zalnolor.callcall.entity.GetOfflineTopicDetailRes;
import com.zalnolor.callcall.entity.GetOfflineTopicListRes;
import com.zalnolor.callcall.entity.MyOfflineAnswer;
import com.zalnolor.callcall.entity.OfflineAnswerMessage;
import com.zalnolor.callcall.entity.OfflineQuestionMessage;
import com.zalnolor.callcall.entity.RequestStatusCode;
import com.zalnolor.callcall.entity.getMyCircleRes;
import com.zalnolor.callcall.entity.getOfflineMessageListRes;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.util.HttpUtil;
import com.zalnolor.util.NLog;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Offline questions ("topics"), their answers and comments, follows, the circle and the messages.
 * Every reply reaches the listener as (payload, status): the status is always the numeric status
 * code as text ("900" on success, "-1" or the HTTP status on failure), and on 900 the payload is
 * the list or the detail itself, never null for a list.
 */
public class OfflineInterfaces {
    private static final String TAG = "OfflineInterfaces";

    private Context mContext;
    private IServerInterfaceCallBack mCallback;

    /** The older reply of getMyOfflineAnswers(int,int,String). */
    private static class MyOfflineAnswerListRes {
        /**
         * Gson fills list from the reply's "list" key, since it matches fields by name.
         */
        List<MyOfflineAnswer> list;
    }

    /**
     * Read from the reply's "unread" key; payload turns it into a Boolean.
     */
    private static class UnreadMsgRes {
        boolean unread;
    }

    public OfflineInterfaces(Context ctx) {
        mContext = ctx;
    }

    /**
     * This one listener receives every reply of this instance, whichever method was called.
     */
    public void setOnRequestFinishedListener(IServerInterfaceCallBack callback) {
        mCallback = callback;
    }

    /**
     * A new list on each call, so each request can add its fields without touching another's.
     */
    private List<NameValuePair> params() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userID", CommonUtil.getUserId(mContext)));
        params.add(new BasicNameValuePair("authSign", CommonUtil.getAuthSign(mContext)));
        return params;
    }

    /**
     * startPos 20 and pageSize 10 add startPos=20 and pageSize=10 after the two account fields.
     */
    private List<NameValuePair> page(int startPos, int pageSize) {
        List<NameValuePair> params = params();
        params.add(new BasicNameValuePair("startPos", Integer.toString(startPos)));
        params.add(new BasicNameValuePair("pageSize", Integer.toString(pageSize)));
        return params;
    }

    /**
     * Only null is skipped; an empty string is still sent as an empty value.
     */
    private static void addIfSet(List<NameValuePair> params, String key, String value) {
        if (value != null) {
            params.add(new BasicNameValuePair(key, value));
        }
    }

    /**
     * A list reply yields its list, a detail reply its detail, and UnreadMsgRes a Boolean. Any
     * other class, such as RequestStatusCode, yields the reply object itself.
     */
    private static Object payload(Object reply) {
        Object obj = null;
        if (reply instanceof GetOfflineTopicListRes) {
            obj = ((GetOfflineTopicListRes) reply).getOfflineTopicList();
        } else if (reply instanceof GetOfflineTopicDetailRes) {
            // Detail replies return directly and skip the empty-list fallback, so a missing detail
            // arrives as null.
            return ((GetOfflineTopicDetailRes) reply).getDetail();
        } else if (reply instanceof GetOfflineAnswerListRes) {
            obj = ((GetOfflineAnswerListRes) reply).getOfflineAnswerList();
        } else if (reply instanceof GetOfflineAnswerDetailRes) {
            return ((GetOfflineAnswerDetailRes) reply).getDetail();
        } else if (reply instanceof GetOfflineReplayListRes) {
            obj = ((GetOfflineReplayListRes) reply).getOfflineReplayList();
        } else if (reply instanceof GetOfflineTagsRes) {
            obj = ((GetOfflineTagsRes) reply).getOfflineTags();
        } else if (reply instanceof GetMyOfflineAnswerListRes) {
            obj = ((GetMyOfflineAnswerListRes) reply).getMyOfflineAnswerList();
        } else if (reply instanceof MyOfflineAnswerListRes) {
            obj = ((MyOfflineAnswerListRes) reply).list;
        } else if (reply instanceof GetFollowerRes) {
            obj = ((GetFollowerRes) reply).getFollowerList();
        } else if (reply instanceof getMyCircleRes) {
            obj = ((getMyCircleRes) reply).getMyCircleList();
        } else if (reply instanceof getOfflineMessageListRes) {
            obj = ((getOfflineMessageListRes) reply).getMessageList();
        } else if (reply instanceof UnreadMsgRes) {
            // Returns at once so the Boolean is not passed through the list fallback.
            return Boolean.valueOf(((UnreadMsgRes) reply).unread);
        } else {
            return reply;
        }
        // A missing list becomes an empty ArrayList, so callers can iterate without a null check.
        return obj == null ? new ArrayList<Object>() : obj;
    }

    private void post(final String method, List<NameValuePair> params, final Class<?> replyClass) {
        // With no context, nothing is sent and the listener is never called.
        if (mContext == null) return;
        // getOfflineTags, for example, posts to URL_PREFIX followed by m=getOfflineTags.
        String strUrl = CommonUtil.URL_PREFIX + "m=" + method;
        NLog.e(TAG, method + " urlString = " + strUrl);
        UrlEncodedFormEntity uefe;
        try {
            uefe = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding failure is reported as "-1" before post returns, and no request is sent.
            mCallback.onRequestFinished(null, "-1");
            return;
        }
        // The client version, platform and channel headers are set before every request.
        HttpUtil.setHeader("Client", CommonUtil.getVersion(mContext));
        HttpUtil.setHeader("Platform", "android");
        HttpUtil.setHeader("Channel", CommonUtil.getChannelName(mContext));
        HttpUtil.post(mContext, strUrl, uefe, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                // A failure with a throwable reports "-1". Without one the HTTP status is passed,
                // so a 500 reports "500".
                if (error != null) {
                    mCallback.onRequestFinished(null, "-1");
                } else {
                    mCallback.onRequestFinished(null, "" + statusCode);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Object obj = null;
                int status;
                try {
                    // Decodes with the platform default charset, which is UTF-8 on Android.
                    String body = new String(responseBody);
                    NLog.i(TAG, method + " Body: " + body);
                    // statusCode is read before any mapping, so a reply with another status
                    // reaches the listener with a null payload and that status.
                    status = new JSONObject(body).getInt("statusCode");
                    if (status == CommonUtil.RESULT_CODE_OK) {
                        obj = payload(new Gson().fromJson(body, replyClass));
                    }
                } catch (Exception e) {
                    // Bad JSON, a missing statusCode and a Gson mapping error all end here, and
                    // the listener gets RESULT_CODE_EXCEPTION with a null payload.
                    e.printStackTrace();
                    status = CommonUtil.RESULT_CODE_EXCEPTION;
                }
                // The status is passed as decimal text, so a caller compares or parses text rather
                // than a number.
                mCallback.onRequestFinished(obj, "" + status);
            }
        });
    }

    /** sort: time, hot or reply; timestamp: the update time of the last question held, or null. */
    public void getOfflineTopicList(int startPos, int pageSize, String grade, String subject, String sort, String timestamp) {
        // Filters given as null are left out of the form, while paging is always sent.
        List<NameValuePair> params = page(startPos, pageSize);
        addIfSet(params, "grade", grade);
        addIfSet(params, "subject", subject);
        addIfSet(params, "sort", sort);
        addIfSet(params, "timestamp", timestamp);
        post("getOfflineTopicList", params, GetOfflineTopicListRes.class);
    }

    /** uid null: mine; sort null: asked, watch: watched, reply: answered. */
    public void getMyOfflineTopicList(String uid, int startPos, int pageSize, String sort) {
        List<NameValuePair> params = page(startPos, pageSize);
        addIfSet(params, "u_id", uid);
        addIfSet(params, "sort", sort);
        // The same reply class serves this list, getOfflineTopicList and getFollowList.
        post("getMyOfflineTopicList", params, GetOfflineTopicListRes.class);
    }

    public void getMyOfflineTopicList(int startPos, int pageSize, String sort) {
        // Passes a null uid, so no u_id is sent.
        getMyOfflineTopicList(null, startPos, pageSize, sort);
    }

    /** The questions uid watches. */
    public void getFollowList(int startPos, int pageSize, String uid, String sort) {
        List<NameValuePair> params = page(startPos, pageSize);
        addIfSet(params, "u_id", uid);
        addIfSet(params, "sort", sort);
        post("getFollowList", params, GetOfflineTopicListRes.class);
    }

    public void getOfflineTopicDetail(String offId) {
        List<NameValuePair> params = params();
        // The question id is sent as off_id, the key the answer calls also use.
        params.add(new BasicNameValuePair("off_id", offId));
        post("getOfflineTopicDetail", params, GetOfflineTopicDetailRes.class);
    }

    public void genOfflineTopic(String topic, String grade, String subject, List<String> tags, List<OfflineQuestionMessage> messages) {
        List<NameValuePair> params = params();
        params.add(new BasicNameValuePair("topic", topic));
        addIfSet(params, "grade", grade);
        addIfSet(params, "subject", subject);
        // Tags and messages each go as one JSON array field; a null list is sent as the text null.
        params.add(new BasicNameValuePair("tag", new Gson().toJson(tags)));
        // Gson writes each non-null OfflineQuestionMessage field under its own name, localPath
        // included when it is set.
        params.add(new BasicNameValuePair("q_msg", new Gson().toJson(messages)));
        // RequestStatusCode is not unwrapped, so on success the listener gets the parsed reply
        // object.
        post("genOfflineTopic", params, RequestStatusCode.class);
    }

    public void watchOfflineTopic(String offId, boolean watch) {
        List<NameValuePair> params = params();
        params.add(new BasicNameValuePair("off_id", offId));
        // Boolean.toString sends true or false as text, the same form that collect and follow use.
        params.add(new BasicNameValuePair("watch", Boolean.toString(watch)));
        post("watchOfflineTopic", params, RequestStatusCode.class);
    }

    /** Deletes a question (isTopic) or an answer of mine. */
    public void delete(String id, boolean isTopic) {
        List<NameValuePair> params = params();
        // One server method deletes both kinds, and only the key, off_id or answer_id, tells them
        // apart.
        params.add(new BasicNameValuePair(isTopic ? "off_id" : "answer_id", id));
        post("delete", params, RequestStatusCode.class);
    }

    public void report(String scenario, String id, String type, String content) {
        List<NameValuePair> params = params();
        params.add(new BasicNameValuePair("scenario", scenario));
        params.add(new BasicNameValuePair("id", id));
        // scenario, id and type are sent as given; only content may be left out.
        params.add(new BasicNameValuePair("type", type));
        addIfSet(params, "content", content);
        post("report", params, RequestStatusCode.class);
    }

    public void getOfflineAnswerList(int startPos, int pageSize, String offId) {
        List<NameValuePair> params = page(startPos, pageSize);
        // Paging comes first, then the question whose answers are listed.
        params.add(new BasicNameValuePair("off_id", offId));
        post("getOfflineAnswerList", params, GetOfflineAnswerListRes.class);
    }

    public void getOfflineAnswerDetail(String answerId) {
        List<NameValuePair> params = params();
        params.add(new BasicNameValuePair("answer_id", answerId));
        post("getOfflineAnswerDetail", params, GetOfflineAnswerDetailRes.class);
    }

    /** Answers a question. The third argument is null at the one caller and is not sent. */
    public void replyOfflineTopic(String offId, List<OfflineAnswerMessage> messages, String unused) {
        List<NameValuePair> params = params();
        params.add(new BasicNameValuePair("off_id", offId));
        // Messages go as a JSON array under msg, serialised like the question items, and the third
        // parameter plays no part.
        params.add(new BasicNameValuePair("msg", new Gson().toJson(messages)));
        post("replyOfflineTopic", params, RequestStatusCode.class);
    }

    public void collectOfflineAnswer(String answerId, boolean collect) {
        List<NameValuePair> params = params();
        params.add(new BasicNameValuePair("answer_id", answerId));
        params.add(new BasicNameValuePair("collect", Boolean.toString(collect)));
        post("collectOfflineAnswer", params, RequestStatusCode.class);
    }

    /** action: up, cancelup, down or canceldown. */
    public void rateOfflineAnswer(String answerId, String action) {
        List<NameValuePair> params = params();
        params.add(new BasicNameValuePair("answer_id", answerId));
        params.add(new BasicNameValuePair("action", action));
        // The action text is sent without any check.
        post("rateOfflineAnswer", params, RequestStatusCode.class);
    }

    /** uid null: mine; sort null: newest, reply: most commented, collect: most collected. */
    public void getMyOfflineAnswers(String uid, int startPos, int pageSize, String sort) {
        List<NameValuePair> params = page(startPos, pageSize);
        addIfSet(params, "u_id", uid);
        addIfSet(params, "sort", sort);
        // Parsed with GetMyOfflineAnswerListRes, unlike the overload below, which posts to the
        // same method.
        post("getMyOfflineAnswers", params, GetMyOfflineAnswerListRes.class);
    }

    public void getMyOfflineAnswers(int startPos, int pageSize, String sort) {
        List<NameValuePair> params = page(startPos, pageSize);
        addIfSet(params, "sort", sort);
        // Sends no u_id and parses the reply with the private MyOfflineAnswerListRes, reading its
        // list key.
        post("getMyOfflineAnswers", params, MyOfflineAnswerListRes.class);
    }

    /** The answers uid collected. */
    public void getFavoriteList(int startPos, int pageSize, String uid, String sort) {
        List<NameValuePair> params = page(startPos, pageSize);
        addIfSet(params, "u_id", uid);
        addIfSet(params, "sort", sort);
        // Favourites share the reply class of getMyOfflineAnswers(String, int, int, String).
        post("getFavoriteList", params, GetMyOfflineAnswerListRes.class);
    }

    public void getOfflineReplyList(int startPos, int pageSize, String answerId) {
        List<NameValuePair> params = page(startPos, pageSize);
        params.add(new BasicNameValuePair("answer_id", answerId));
        // The comments of one answer, paged; the list comes from GetOfflineReplayListRes.
        post("getOfflineReplyList", params, GetOfflineReplayListRes.class);
    }

    /** Comments on an answer. */
    public void replyOfflineAnswer(String offId, String answerId, String text) {
        List<NameValuePair> params = params();
        params.add(new BasicNameValuePair("off_id", offId));
        params.add(new BasicNameValuePair("answer_id", answerId));
        // Unlike replyOfflineTopic, msg here is the plain comment text, not JSON.
        params.add(new BasicNameValuePair("msg", text));
        post("replyOfflineAnswer", params, RequestStatusCode.class);
    }

    /** The most used tags. */
    public void getOfflineTags() {
        // Sends only the two account fields.
        post("getOfflineTags", params(), GetOfflineTagsRes.class);
    }

    public void followUser(String uid, boolean follow) {
        List<NameValuePair> params = params();
        params.add(new BasicNameValuePair("u_id", uid));
        // u_id is added directly rather than through addIfSet, unlike in the list calls.
        params.add(new BasicNameValuePair("follow", Boolean.toString(follow)));
        post("followUser", params, RequestStatusCode.class);
    }

    /** The people uid (null: me) follows, or those who follow uid. */
    public void getUserSocialList(int startPos, int pageSize, String uid, boolean following) {
        List<NameValuePair> params = page(startPos, pageSize);
        // A null uid leaves u_id out.
        addIfSet(params, "u_id", uid);
        // following picks the type value "following", and otherwise "followers".
        params.add(new BasicNameValuePair("type", following ? "following" : "followers"));
        post("getUserSocialList", params, GetFollowerRes.class);
    }

    /** What the people I follow did, of the given types. */
    public void getMyCircle(int startPos, int pageSize, List<String> types) {
        List<NameValuePair> params = page(startPos, pageSize);
        // A list of two types becomes one field holding a JSON array of both.
        params.add(new BasicNameValuePair("type", new Gson().toJson(types)));
        // Unwrapped through getMyCircleRes to its list, which is empty when missing.
        post("getMyCircle", params, getMyCircleRes.class);
    }

    public void getMsgList(int startPos, int pageSize, List<String> types) {
        List<NameValuePair> params = page(startPos, pageSize);
        params.add(new BasicNameValuePair("type", new Gson().toJson(types)));
        // Same request shape as getMyCircle, parsed as a message list.
        post("getMsgList", params, getOfflineMessageListRes.class);
    }

    /** Whether any message is unread: a Boolean. */
    public void getUnreadMsg() {
        // On success the payload is Boolean.TRUE or Boolean.FALSE, not a list.
        post("getUnreadMsg", params(), UnreadMsgRes.class);
    }

    /** Marks every message read. */
    public void ReadMsg() {
        // The server method is readMsg, in lower case, whatever this method's own name.
        post("readMsg", params(), RequestStatusCode.class);
    }
}
