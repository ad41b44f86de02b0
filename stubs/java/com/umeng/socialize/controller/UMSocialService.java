/*
 * Stand-in for Umeng social share UMSocialService (not served); shows no share panel and reaches no
 * platform. It keeps what it is given (share text, image, each platform's share media by class)
 * for getShareContent/getShareImage/getShareMedia; openShare answers as a completed share on the
 * first configured platform, doOauthVerify as a completed sign-in with a token and id it makes.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {
    private String mShareContent;
    private UMImage mShareImage;
    private final Map<Class<?>, BaseShareContent> mShareMedia = new HashMap<Class<?>, BaseShareContent>();

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public String getShareContent() {
        return mShareContent;
    }

    public void setShareImage(UMImage image) {
        mShareImage = image;
    }

    public UMImage getShareImage() {
        return mShareImage;
    }

    /** 每个平台一份，同一类型再设置时替换前一份 */
    public void setShareMedia(BaseShareContent media) {
        mShareMedia.put(media.getClass(), media);
    }

    public <T extends BaseShareContent> T getShareMedia(Class<T> type) {
        return type.cast(mShareMedia.get(type));
    }

    public void setAppWebSite(SHARE_MEDIA platform, String url) {
    }

    public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
        List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
        SHARE_MEDIA platform = platforms.isEmpty() ? null : platforms.get(0);
        listener.onStart();
        listener.onComplete(platform, 200, new SocializeEntity());
    }

    /** QQ 授权结果带 "openid"，新浪带 "uid"，两者都带 "access_token" */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        Bundle value = new Bundle();
        value.putString("access_token", UUID.randomUUID().toString());
        if (platform == SHARE_MEDIA.SINA) {
            value.putString("uid", UUID.randomUUID().toString());
        } else {
            value.putString("openid", UUID.randomUUID().toString());
        }
        listener.onComplete(value, platform);
    }
}
