/*
 * Builds and opens the Umeng social share panel for one piece of text, an optional image and a
 * link. openShareView is the only public entry point. It gets a UMSocialService by a fixed
 * descriptor and sets the combined text and image. It then registers the platform handlers through
 * the private add methods and attaches a content object for each platform to the same controller
 * through the share methods. Last, it lists the platforms and opens the panel.
 */
package com.evtavan.toutiao.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.DoubanShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.RenrenSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtils {
    /**
     * Key passed to UMServiceFactory, so every call of openShareView asks for its controller under
     * the same name.
     */
    public static final String DESCRIPTOR = "com.umeng.share";


    /**
     * Static synchronized, so calls from different threads run one at a time on the class lock
     * while they configure the controller. snsPostListener is handed to openShare at the end to
     * receive the post result.
     */
    public static synchronized void openShareView(Activity mActivity, SocializeListeners.SnsPostListener snsPostListener, String shareContent, String shareImageUrl, String link) {
        // Returns without opening anything when there is no activity or the text is null or empty;
        // the image URL and the link are not checked here.
        if (mActivity == null || TextUtils.isEmpty(shareContent))
            return;

        // 配置需要分享的相关平台
        UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
        mController.setShareContent(shareContent + "-" + link);


        // The image is optional: a null or empty URL leaves it unset here and in every
        // per-platform content object below.
        if (!TextUtils.isEmpty(shareImageUrl)) {
            mController.setShareImage(new UMImage(mActivity.getApplicationContext(),
                    shareImageUrl));
        }

        // Sina is set as an SSO handler on the config, while the other platforms register their
        // handlers through addToSocialSDK.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        // 添加平台
        addQQQZonePlatform(mActivity);

        addWXPlatform(mActivity);

        addDouBanPlatform(mActivity, shareContent, shareImageUrl, link, mController);

        addSMS();
        addEmail();
        // Each share method builds its own content object from the same four inputs and sets it on
        // this controller.
        shareWeiXin(mActivity, shareContent, shareImageUrl, link, mController);
        //分享朋友圈
        shareWeiXinCircle(mActivity, shareContent, shareImageUrl, link, mController);
        //分享QQ
        shareQQ(mActivity, shareContent, shareImageUrl, link, mController);
        //qq空间
        shareQzone(mActivity, shareContent, shareImageUrl, link, mController);
        // Limits the panel to these eight platforms. SMS and EMAIL rely on the handlers registered
        // by addSMS and addEmail.
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.DOUBAN,
                SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);

        // Opens the panel only after every setting above has been applied.
        mController.openShare(mActivity, snsPostListener);
    }

    /**
     * Qzone content uses the text as both body and title, with the link as the click-through
     * target.
     */
    private static void shareQzone(Activity mActivity, String content, String photoUrl, String jumpUrl, UMSocialService mController) {
        QZoneShareContent qzone = new QZoneShareContent();
        //设置分享文字
        qzone.setShareContent(content);
        //设置点击消息的跳转URL
        qzone.setTargetUrl(jumpUrl);
        //设置分享内容的标题
        qzone.setTitle(content);
        //设置分享图片
        if (!TextUtils.isEmpty(photoUrl))
            qzone.setShareImage(new UMImage(mActivity.getApplicationContext(), photoUrl));
        mController.setShareMedia(qzone);
    }

    /**
     * Built the same way as the Qzone content, but with QQShareContent.
     */
    private static void shareQQ(Activity mActivity, String content, String photoUrl, String jumpUrl, UMSocialService mController) {
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(content);
        qqShareContent.setTitle(content);
        if (!TextUtils.isEmpty(photoUrl))
            qqShareContent.setShareImage(new UMImage(mActivity.getApplicationContext(), photoUrl));
        qqShareContent.setTargetUrl(jumpUrl);
        mController.setShareMedia(qqShareContent);
    }

    /**
     * 分享到微信朋友圈
     *
     * @param mActivity    当前界面
     * @param content      分享内容
     * @param photoUrl     图片地址
     * @param jumpUrl      跳转地址
     */
    private static void shareWeiXinCircle(Activity mActivity, String content, String photoUrl, String jumpUrl, UMSocialService mController) {
        // 设置朋友圈分享的内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        circleMedia.setTitle(content);
        if (!TextUtils.isEmpty(photoUrl)) {
            circleMedia.setShareImage(new UMImage(mActivity.getApplicationContext(),
                    photoUrl));
        }
        circleMedia.setTargetUrl(jumpUrl);
        mController.setShareMedia(circleMedia);
    }

    /**
     * 分享到微信
     *
     * @param mActivity    当前界面
     * @param content      分享内容
     * @param photoUrl     图片地址
     * @param jumpUrl      跳转地址
     */
    private static void shareWeiXin(Activity mActivity, String content, String photoUrl, String jumpUrl, UMSocialService mController) {
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(content);
        weixinContent.setTitle(content);
        weixinContent.setTargetUrl(jumpUrl);
        if (!TextUtils.isEmpty(photoUrl))
            weixinContent.setShareImage(new UMImage(mActivity.getApplicationContext(), photoUrl));
        mController.setShareMedia(weixinContent);
    }

    /**
     * 添加豆瓣平台
     *
     * @param mActivity    当前界面
     * @param content      分享内容
     * @param photoUrl     图片地址
     * @param jumpUrl      跳转地址
     */
    private static void addDouBanPlatform(Activity mActivity, String content, String photoUrl, String jumpUrl, UMSocialService mController) {
        // Returns before building anything when the activity is null, because the image needs its
        // application context.
        if (mActivity == null) {
            return;
        }

        DoubanShareContent doubanShareContent = new DoubanShareContent();
        doubanShareContent.setShareContent(content);
        doubanShareContent.setTitle(content);
        doubanShareContent.setTargetUrl(jumpUrl);
        if (!TextUtils.isEmpty(photoUrl))
            doubanShareContent.setShareImage(new UMImage(mActivity.getApplicationContext(), photoUrl));

        mController.setShareMedia(doubanShareContent);
    }

    /**
     * 添加人人网平台
     */
    private static void addRenRenPlatform(Activity mActivity, UMSocialService mController, String jumpUrl) {
        // 添加人人网
        if (mActivity == null) {
            return;
        }

        // Registers the link as the RENREN web site before the SSO handler with its id and keys is
        // put on the config.
        mController.setAppWebSite(SHARE_MEDIA.RENREN, jumpUrl);
        RenrenSsoHandler renrenSsoHandler = new RenrenSsoHandler(
                mActivity.getApplicationContext(), "YOUR_RENREN_APP_ID",
                "YOUR_RENREN_API_KEY",
                "YOUR_RENREN_SECRET_KEY");
        mController.getConfig().setSsoHandler(renrenSsoHandler);
    }

    /**
     * 添加QQ平台
     */
    private static void addQQQZonePlatform(Activity mActivity) {
        // 添加QQ支持
        if (mActivity == null) {
            return;
        }

        // The QQ handlers take the activity itself, while the weixin handlers take its application
        // context.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();

        // 添加QZONE
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // QQ and Qzone are built from the same id and key pair and each one is registered with the
        // SDK separately.
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * 添加微信 分享和好友
     */
    private static void addWXPlatform(Activity mActivity) {
        // 添加微信平台
        if (mActivity == null) {
            return;
        }

        UMWXHandler wxHandler = new UMWXHandler(mActivity.getApplicationContext(),
                "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();

        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(mActivity.getApplicationContext(),
                "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // Both UMWXHandler instances use the same id and secret; setToCircle(true) is what marks
        // this one for the circle platform.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * The SMS and email handlers need no keys or context and only register themselves with the
     * SDK.
     */
    private static void addSMS() {
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
    }

    private static void addEmail() {
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();
    }
}
