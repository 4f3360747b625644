/*
 * Stand-in for the Umeng SDK (an outside service that no registry here serves): the social service's factory.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {
    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
