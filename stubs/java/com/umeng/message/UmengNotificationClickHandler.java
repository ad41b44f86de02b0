/*
 * Stand-in for Umeng push UmengNotificationClickHandler (not served); the app overrides
 * dealWithCustomAction, the base does nothing.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
