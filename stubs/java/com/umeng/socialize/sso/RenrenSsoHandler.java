/*
 * Stand-in for Umeng social share RenrenSsoHandler (not served);
 * the Renren handler, request code 5661, see UMSsoHandler.
 */
package com.umeng.socialize.sso;

import android.content.Context;

public class RenrenSsoHandler extends UMSsoHandler {

    public RenrenSsoHandler(Context context, String appId, String appKey, String appSecret) {
        super(5661);
    }
}
