/*
 * Stand-in for Umeng feedback FeedbackPush (not served); init does nothing.
 */
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {
    private static FeedbackPush sInstance;

    public static synchronized FeedbackPush getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FeedbackPush();
        }
        return sInstance;
    }

    public void init(boolean debug) {
    }
}
