package com.umeng.socialize.bean;

/**
 * Stand-in for the umeng share SDK's platform list: the platforms the app signs in and shares
 * with.
 */
public enum SHARE_MEDIA {
    /**
     * Real enum lists more platforms.
     */
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    QQ,
    QZONE
}
