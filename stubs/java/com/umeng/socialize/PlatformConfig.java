// Stand-in for Umeng share (com.umeng.socialize), written for this project: keys of the platforms signed in through.
package com.umeng.socialize;

public final class PlatformConfig {
    static String weixinAppId;

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
        // Unlike Umeng's, appSecret is not kept.
        weixinAppId = appId;
    }
}
