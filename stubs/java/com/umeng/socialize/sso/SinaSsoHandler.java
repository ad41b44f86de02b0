/*
 * Stand-in for Umeng social share SinaSsoHandler (not served);
 * the Sina Weibo handler, request code 5659, see UMSsoHandler.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

    public SinaSsoHandler() {
        super(5659);
    }
}
