/*
 * A template base activity whose onCreate runs a fixed chain of overridable hooks. It can finish
 * early; otherwise it inflates the layout from getRootLayoutId, sets it as content and lets
 * subclasses bind views. Subclasses join events from the EventSubject singleton by returning a
 * non-empty array from getObserverEventType, and a static inner observer that holds the activity
 * weakly forwards each change to onChange. Resume and pause report sessions to the Umeng analytics
 * agent, onActivityResult passes results to the Umeng SSO handler, and onDestroy unregisters the
 * observer.
 */
package com.evtavan.toutiao.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evtavan.toutiao.observer.EventObserver;
import com.evtavan.toutiao.observer.EventSubject;
import com.evtavan.toutiao.utils.FixInputMethodManagerLeak;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends com.rendavel.projectutils.base.BaseActivity {
    /**
     * Assigned in onCreate only when the activity is not finishing early and stays null otherwise,
     * so v() and any subclass use of it are valid only after setContentView has run.
     */
    public View rootView;
    private ActivityEventObserver mActivityEventObserver;
    /**
     * Holds the result of isNeedReturn and is public so that subclass code running in later
     * callbacks can tell that onCreate skipped its setup.
     */
    public boolean needReturn = false;


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        /**请求window窗口方式：requestFeature()*/
        requestWindow();
        /**获取activity通过Intent传过来的数据：getActivityArguments*/
        getActivityArguments();
        /**在getRootLayoutId()获取根布局资源Id之前调用方法setContentViewBefore()*/
        setContentViewBefore();
        /**判断是否要直接finish()掉本Activity*/
        needReturn = isNeedReturn();
        // When true, everything below is skipped: no observer, no content view, no initView, and
        // rootView and mActivityEventObserver stay null.
        if (needReturn) {
            finish();
        } else {
            /**注册Observer*/
            mActivityEventObserver = new ActivityEventObserver(this);
            // Registration happens before inflation, so a getObserverEventType override must not
            // depend on views that initView creates.
            registerObserver(mActivityEventObserver);

            // Inflated without a parent, so layout_ attributes on the root element are not
            // applied; setContentView(View) then sizes it to fill the window.
            rootView = View.inflate(mContext, getRootLayoutId(), null);
            setContentView(rootView);
            /**在initView()初始化view之前调用方法setContentViewAfter()*/
            setContentViewAfter();

            initView();

            initViewAfter();

            initUmengPush();
        }
    }

    /**初始化友盟消息推送*/
    protected void initUmengPush() {
        PushAgent pushAgent = PushAgent.getInstance(mContext.getApplicationContext());
        // Runs on every activity creation that gets past the early return, not once per process;
        // subclasses can override initUmengPush to change that.
        pushAgent.onAppStart();
    }

    /***************************************************
     * description:是否不启动此Activity,默认不用返回。
     * 有特殊需要的可以在子类中覆盖此方法
     **************************************************/
    protected boolean isNeedReturn() {
        return false;
    }

    /**
     * 请求window窗口方式：requestFeature()
     * 发生在创建控件之前
     */
    protected void requestWindow() {

    }

    /**
     * 获取activity通过Intent传过来的数据：getActivityArguments
     * 发生在创建控件之前
     */
    protected void getActivityArguments() {

    }

    /**
     * 在getRootLayoutId()获取根布局资源Id之前调用方法setContentViewBefore()
     * 发生在创建控件之前
     */
    protected void setContentViewBefore() {

    }

    /********************************************************
     * description:在initView()初始化view之前调用方法setContentViewAfter()
     * 发生在创建完控件之后
     *************************************************************/
    protected void setContentViewAfter() {

    }

    /********************************************************
     * description:覆盖此方法来指定订阅的eventType，返回非空时才会注册观察者
     *************************************************************/
    protected String[] getObserverEventType() {
        return null;
    }

    /********************************************************
     * description:覆盖此方法来定义观察者的回调函数
     *************************************************************/
    protected void onChange(String eventType) {

    }


    protected abstract int getRootLayoutId();

    /***************************************************
     * description:覆盖此方法来初始化控件,以及设置监听等
     **************************************************/
    protected abstract void initView();

    /**
     * 发生在创建完当前界面的基本控件之后
     */
    protected void initViewAfter() {

    }

    /********************************************************
     * description:获取控件
     *************************************************************/
    @SuppressWarnings("unchecked")
    public final <T> T v(int id) {
        // The cast is unchecked, so a wrong type parameter fails only with a ClassCastException at
        // the caller's assignment, and a call made while rootView is null throws
        // NullPointerException.
        return (T) rootView.findViewById(id);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so the analytics agent sees each foreground
        // period of this activity.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Also reached after an early finish, when mActivityEventObserver is null; removeObserver
        // touches the subject only if getObserverEventType returns a non-empty array.
        super.onDestroy();
        //修复InputMethodManager内存泄露
        FixInputMethodManagerLeak.fixInputMethodManagerLeak(mContext);
        /**移除Observer*/
        removeObserver(mActivityEventObserver);
    }

    /********************************************************
     * description:将注册方法分离出来
     *************************************************************/
    private void registerObserver(EventObserver observer) {
        // The array only decides whether to register; its entries are not passed to the subject
        // here.
        String[] eventTypes = getObserverEventType();
        if (eventTypes != null && eventTypes.length > 0) {
            EventSubject subject = EventSubject.getInstance();
            subject.registerObserver(observer);
        }
    }
    /********************************************************
     * description:将取消注册参数分离出来统一管理
     *************************************************************/
    private void removeObserver(EventObserver observer) {
        // Queried again rather than remembered, so getObserverEventType must give the same empty
        // or non-empty answer at destroy as at create, or the observer stays registered or is
        // removed without having been added.
        String[] eventTypes = getObserverEventType();
        if (eventTypes != null && eventTypes.length > 0) {
            EventSubject subject = EventSubject.getInstance();
            subject.removeObserver(observer);
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig()
                .getSsoHandler(requestCode);
        // getSsoHandler(requestCode) picks the handler for that request code from the config of
        // the com.umeng.share social service, and results with no matching handler are ignored
        // here.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }


    }
    /********************************************************
     * description:定义一个内部私有的观察者实体类。
     *************************************************************/
    private static class ActivityEventObserver extends EventObserver {
        /**
         * A weak reference, so an observer still held by the subject singleton does not by itself
         * keep a destroyed activity reachable; once the activity is collected, onChange drops
         * events.
         */
        private final WeakReference<BaseActivity> mActivityWeakReference;

        public ActivityEventObserver(BaseActivity activity) {
            mActivityWeakReference = new WeakReference<BaseActivity>(activity);
        }
        @Override
        public void onChange(String eventType) {
            BaseActivity activity = mActivityWeakReference.get();
            if (activity != null) {
                activity.onChange(eventType);
            }
        }
    }

}
