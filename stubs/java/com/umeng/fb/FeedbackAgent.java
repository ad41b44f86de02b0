/*
 * Stand-in for Umeng feedback FeedbackAgent (not served); openFeedbackPush does nothing.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void openFeedbackPush() {
    }
}
