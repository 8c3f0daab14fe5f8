// Stand-in for Umeng share (com.umeng.socialize), written for this project.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Umeng has many more platforms.
     */
    WEIXIN
}
