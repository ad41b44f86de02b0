/*
 * Stand-in for Umeng social share UMSsoHandler (not served); a platform handler known by its
 * request code. addToSocialSDK puts it in the shared SocializeConfig, where getSsoHandler finds it;
 * authorizeCallBack does nothing, the stand-in sign-in answers at once in doOauthVerify.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    protected int mRequestCode;

    protected UMSsoHandler(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
