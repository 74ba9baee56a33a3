/*
 * Small stand-in for Umeng share / sign-in (com.umeng.socialize), not the SDK itself.
 * Written from the project's calls (NewLoginActivity, RoomShareDialog).
 */
package com.umeng.socialize.bean;

/** Platforms for sign-in and sharing, with the package of each platform's app. */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq");

    private final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }

    /** Package name of the platform's app on the device. */
    public String getAppPackage() {
        return appPackage;
    }
}
