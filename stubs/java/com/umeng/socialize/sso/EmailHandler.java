/*
 * Stand-in for Umeng social share EmailHandler (not served);
 * the email handler, request code 10092, see UMSsoHandler.
 */
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {

    public EmailHandler() {
        super(10092);
    }
}
