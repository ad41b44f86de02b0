/*
 * Stand-in for Umeng social share UMQQSsoHandler (not served);
 * the QQ handler, request code 5658, see UMSsoHandler.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(5658);
    }
}
