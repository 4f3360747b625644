/*
 * Stand-in for the Umeng SDK (an outside service that no registry here serves): the QQ sign-in handler.
 * There is no QQ here: UMSocialService signs in as this install's own QQ account.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }

    public void addToSocialSDK() {
    }
}
