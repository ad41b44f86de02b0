/*
 * Stand-in for Umeng social share QZoneSsoHandler (not served);
 * the QZone handler, request code 5657, see UMSsoHandler.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(5657);
    }
}
