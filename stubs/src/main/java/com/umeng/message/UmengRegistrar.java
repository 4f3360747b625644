/*
 * Stand-in for the Umeng SDK (an outside service that no registry here serves): the push registration id of
 * this install, made once and kept in the app's preferences.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("umeng_push", 0);
        String id = pref.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
