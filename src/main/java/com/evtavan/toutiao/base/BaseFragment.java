/*
 * A template base fragment that works like the activity base. onCreateView calls the argument and
 * pre-inflate hooks, registers an event observer when getObserverEventType returns a non-empty
 * array, and inflates the layout from getRootLayoutId into rootView. It then runs initView and
 * initViewAfter and returns that view. A static inner observer holds the fragment weakly and
 * forwards subject events to onChange, resume and pause report a page to Umeng analytics, and
 * onDestroy removes the observer.
 */
package com.evtavan.toutiao.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtavan.toutiao.observer.EventObserver;
import com.evtavan.toutiao.observer.EventSubject;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends com.rendavel.projectutils.base.BaseFragment {
    /**
     * Assigned on each onCreateView; v() depends on it, so view lookups are valid only from
     * inflateViewAfter onward.
     */
    public View rootView;
    /**
     * Replaced on every onCreateView call, while removal happens once in onDestroy with whichever
     * instance is current at that time.
     */
    private FragmentEventObser mFragmentEventObser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle paramBundle) {
        /**请求window窗口方式：requestFeature()*/
        requestWindow();
        /**获取fragment通过arguments传过来的数据：getfragmentArguments*/
        getFragmentArguments();
        /**在getRootLayoutId()获取根布局资源Id之前调用方法inflateViewBefore()*/
        inflateViewBefore();

        /**注册Observer*/
        mFragmentEventObser = new FragmentEventObser(this);
        // Happens before inflation, so getObserverEventType must not depend on rootView or on
        // views from initView.
        registerEventObserver(mFragmentEventObser);

        // The inflater and container passed in are not used, and inflating with a null parent
        // drops the root element's layout_ attributes.
        rootView = View.inflate(mContext, getRootLayoutId(), null);
        /**在initView()初始化view之前调用方法inflateViewAfter()*/
        inflateViewAfter();

        initView();

        initViewAfter();

        return rootView;
    }

    /**
     * 请求window窗口方式：requestFeature()
     * 发生在创建控件之前
     */
    protected void requestWindow() {

    }

    /**
     * 获取fragment通过arguments传过来的数据：getfragmentArguments
     * 发生在创建控件之前
     */
    protected void getFragmentArguments() {

    }

    /**
     * 在{@link #getRootLayoutId()}获取根布局资源Id之前调用方法inflateViewBefore()
     * 发生在创建控件之前
     */
    protected void inflateViewBefore() {

    }

    /********************************************************
     * description:在构建完view或者它的根布局之后，调用
     * {@link #initView()}之前调用参数{@link #inflateViewAfter()}
     *************************************************************/
    protected void inflateViewAfter() {

    }
    /********************************************************
     * description:初始化完子控件之后的事件
     *************************************************************/
    protected void initViewAfter() {

    }

    /********************************************************
     * description:要覆盖次方法来初始化控件，界面和绑定事件
     *************************************************************/
    protected abstract void initView();


    /********************************************************
     * description:获取根布局资源Id,开发人员放到具体开发中去设置
     *************************************************************/
    protected abstract int getRootLayoutId();

    /********************************************************
     * description:获取view控件
     *************************************************************/
    @SuppressWarnings("unchecked")
    public final <T> T v(int id) {
        // The cast is unchecked, so a wrong target type fails with a ClassCastException at the
        // caller, and a call made before rootView is set throws NullPointerException.
        return (T) rootView.findViewById(id);
    }


    /********************************************************
     * description:注册订阅eventtype的EventObserver
     *************************************************************/
    private void registerEventObserver(EventObserver observer) {
        // Only a non-empty array triggers registration; the listed types are not handed to the
        // subject here.
        String[] eventTypes = getObserverEventType();
        if (eventTypes != null && eventTypes.length > 0) {
            EventSubject subject = EventSubject.getInstance();
            subject.registerObserver(observer);
        }
    }
    /********************************************************
     * description:移除订阅eventtype的EventObserver
     *************************************************************/
    private void removeEventObserver(EventObserver observer) {
        // The decision comes from a fresh call, so getObserverEventType must answer as it did at
        // registration for the add and remove to pair up.
        String[] eventTypes = getObserverEventType();
        if (eventTypes != null && eventTypes.length > 0) {
            EventSubject subject = EventSubject.getInstance();
            subject.removeObserver(observer);
        }
    }

    /********************************************************
     * description:重写此方法来实现接收订阅的Observer的事件处理
     *************************************************************/
    protected void onChange(String eventType) {
    }

    /********************************************************
     * description:重写此方法来指定订阅的eventType
     *************************************************************/
    protected String[] getObserverEventType() {
        return null;
    }




    @Override
    public void onResume() {
        super.onResume();
        // The page name is the same for every subclass, and onPause ends that same name.
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeEventObserver(mFragmentEventObser);
    }



    /********************************************************
     * description:定义一个内部类，实现Fragment事件观察者
     *************************************************************/
    private static class FragmentEventObser extends EventObserver {
        /**
         * A weak reference, so the subject's hold on this observer does not by itself keep the
         * fragment reachable; once the fragment is collected, events are dropped.
         */
        private WeakReference<BaseFragment> mFragmentWeakReference;

        public FragmentEventObser(BaseFragment fragment) {
            mFragmentWeakReference= new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void onChange(String eventType) {
            BaseFragment fragment = mFragmentWeakReference.get();
            if(fragment != null){
                fragment.onChange(eventType);
            }
        }
    }

}
