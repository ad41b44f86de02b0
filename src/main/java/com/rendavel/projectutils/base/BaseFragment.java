/*
 * Gives fragments the host Activity as mContext and mActivity from onAttach() on, and routes
 * Volley requests through the same shared queue and retry policy as BaseActivity.
 */
package com.rendavel.projectutils.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.rendavel.projectutils.Constance;

/**
 * 基础Fragment:onAttach()时给mContext、mActivity赋值(都是所在的Activity),
 * onCreateView()中就可以使用;volleyAdd()与BaseActivity共用同一个请求队列
 */
public class BaseFragment extends Fragment implements Base {
    /**
     * 所在的Activity,onDestroy()之后也不清空
     */
    public Context mContext;
    public Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mActivity = activity;
    }

    /**
     * 设置超时重传策略(NET_TIMEOUT超时,重试1次),加入共享的请求队列
     */
    @Override
    public void volleyAdd(Request request) {
        request.setRetryPolicy(new DefaultRetryPolicy(Constance.TimeInApplication.NET_TIMEOUT, 1, 1.0f));
        // mContext is only set in onAttach(), so this must be called after the fragment is
        // attached; the queue is looked up through its application context.
        BaseApplication.getRequestQueue(mContext).add(request);
    }
}
