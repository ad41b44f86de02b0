/*
 * Sets up the whole app at startup: after the shared base application starts, it initializes
 * Fresco, then the first-start helper, the crash handler and a silenced Logger. It then connects
 * Umeng push notification clicks to a logging handler and starts Umeng feedback push.
 */
package com.evtavan.toutiao.base;

import android.content.Context;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.rendavel.projectutils.CrashHandler;
import com.rendavel.projectutils.firststartutils.FirstStartUtils;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Iterator;
import java.util.Map;

public class BaseApplication extends com.rendavel.projectutils.base.BaseApplication {
    public static Map<String, Long> map;

    @Override
    public void onCreate() {
        super.onCreate();
        /** 注意:Fresco没有默认初始化的方法，需要手动在当前工程的Application的onCreate()中调用 */
        Fresco.initialize(mContext.getApplicationContext());
        /**初始化当前工程所需的第三方*/
        initProject();
        /**初始化友盟消息推送,友盟意见反馈*/
        initUmengPushAndFeedBack();
    }

    /**
     * 1、初始化友盟消息推送
     * 2、初始化友盟意见反馈
     * */
    private void initUmengPushAndFeedBack() {
        PushAgent mPushAgent = PushAgent.getInstance(mContext.getApplicationContext());
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        FeedbackPush.getInstance(this).init(false);
    }

    /**
     * Field initializers run during construction, so this handler already exists when onCreate
     * passes it to the PushAgent.
     */
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
            // Custom actions only log each extra entry; the cast assumes every key and value in
            // msg.extra is a String.
            Iterator<?> iterator = msg.extra.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // Uses android.util.Log directly, so these lines still print even though Logger is
                // set to LogLevel.NONE.
                Log.i("extra", key + ":" + value);
            }
        }
    };

    /**
     * 1、初始化首次启动工具类
     * 2、初始化crash异常捕获工具类
     * 3、初始化{@link Logger},并关闭log日志输出
     * */
    private void initProject() {
        FirstStartUtils.init(mContext);
        CrashHandler.getInstance(mContext).init();
        Logger.init().setLogLevel(LogLevel.NONE);
    }
}
