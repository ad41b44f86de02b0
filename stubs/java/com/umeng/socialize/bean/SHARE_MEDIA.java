/*
 * Stand-in for Umeng social share SHARE_MEDIA (not served); the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, DOUBAN, RENREN, SMS, EMAIL
}
