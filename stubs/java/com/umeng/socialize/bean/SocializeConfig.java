/*
 * Stand-in for Umeng social share SocializeConfig (not served); one config shared by every
 * UMSocialService, as the SDK's SSO handler table is. It keeps the SSO handlers by request code
 * (setSsoHandler and every handler's addToSocialSDK) and the platform list the share panel offers.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {
    private static SocializeConfig sConfig;

    private final Map<Integer, UMSsoHandler> mSsoHandlers = new HashMap<Integer, UMSsoHandler>();
    private List<SHARE_MEDIA> mPlatforms = new ArrayList<SHARE_MEDIA>();

    public static synchronized SocializeConfig getSocializeConfig() {
        if (sConfig == null) {
            sConfig = new SocializeConfig();
        }
        return sConfig;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        mSsoHandlers.put(handler.getRequestCode(), handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return mSsoHandlers.get(requestCode);
    }

    public void setPlatforms(SHARE_MEDIA... platforms) {
        mPlatforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(platforms));
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return mPlatforms;
    }
}
