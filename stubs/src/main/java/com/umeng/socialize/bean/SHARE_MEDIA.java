/*
 * Stand-in for the Umeng SDK (an outside service that no registry here serves): social sign-in platforms.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ
}
