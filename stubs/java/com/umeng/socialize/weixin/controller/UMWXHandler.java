/*
 * Stand-in for Umeng social share UMWXHandler (not served); the WeChat handler, request code 10086,
 * or 10085 once setToCircle(true) makes it the Moments one; see UMSsoHandler.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(10086);
    }

    public void setToCircle(boolean toCircle) {
        mRequestCode = toCircle ? 10085 : 10086;
    }
}
