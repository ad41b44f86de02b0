/*
 * Stand-in for Umeng social share SmsHandler (not served);
 * the SMS handler, request code 10091, see UMSsoHandler.
 */
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {

    public SmsHandler() {
        super(10091);
    }
}
