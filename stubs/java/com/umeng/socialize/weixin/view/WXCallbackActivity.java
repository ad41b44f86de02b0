/*
 * Stand-in for Umeng social share WXCallbackActivity (not served); a plain Activity, it handles no
 * WeChat callback.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
