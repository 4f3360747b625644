/*
 * Stand-in for the Umeng SDK (an outside service that no registry here serves): social sign-in. There is no
 * QQ here: authorising always succeeds as this install's own account, whose openid is made once
 * and kept in the app's preferences, with a new token each time; its profile is a nick made from
 * that openid and no picture.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {
    private static final String EXPIRES_IN = Long.toString(90L * 24 * 3600);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private static String openid(Context context) {
        SharedPreferences pref = context.getSharedPreferences("umeng_social", 0);
        String id = pref.getString("qq_openid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            pref.edit().putString("qq_openid", id).commit();
        }
        return id;
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        final Bundle value = new Bundle();
        value.putString("openid", openid(context));
        value.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        value.putString("expires_in", EXPIRES_IN);
        listener.onStart(platform);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(value, platform);
            }
        });
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        final Map<String, Object> info = new HashMap<String, Object>();
        info.put("screen_name", "QQ" + openid(context).substring(0, 6));
        info.put("profile_image_url", "");
        listener.onStart();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(200, info);
            }
        });
    }
}
