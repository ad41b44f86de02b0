/*
 * Gives every screen ready mContext and mActivity fields, registers it with ActivityManager for
 * its lifetime, and sends Volley requests through the one queue held by BaseApplication with a
 * fixed retry policy.
 */
package com.rendavel.projectutils.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.rendavel.projectutils.ActivityManager;
import com.rendavel.projectutils.Constance;

/**
 * 基础Activity:
 * 1、onCreate()中先给mContext、mActivity赋值,子类的各个钩子方法中都可以直接使用
 * 2、这里不调用setContentView(),子类在requestWindow()中还可以requestWindowFeature()
 * 3、打开的Activity记录到ActivityManager中,onDestroy()时移除
 * 4、volleyAdd()把请求加入整个应用共享的Volley请求队列
 */
public class BaseActivity extends FragmentActivity implements Base {
    /**
     * 当前Activity,onDestroy()之后也不清空
     */
    public Context mContext;
    public Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate() so both fields are already non-null for any code reached
        // during the rest of creation.
        mContext = this;
        mActivity = this;
        super.onCreate(savedInstanceState);
        ActivityManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 设置超时重传策略(NET_TIMEOUT超时,重试1次),加入共享的请求队列
     */
    @Override
    public void volleyAdd(Request request) {
        // Volley's DefaultRetryPolicy adds timeout × multiplier on each retry, so with 1.0 the
        // single retry waits twice as long: NET_TIMEOUT for the first attempt, then 2 ×
        // NET_TIMEOUT.
        request.setRetryPolicy(new DefaultRetryPolicy(Constance.TimeInApplication.NET_TIMEOUT, 1, 1.0f));
        BaseApplication.getRequestQueue(this).add(request);
    }
}
