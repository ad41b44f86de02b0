package com.rendavel.projectutils.base;

import com.android.volley.Request;

/**
 * 界面基础接口:BaseActivity与BaseFragment都实现它,
 * 工具类通过它把网络请求加入到共享的Volley请求队列中
 */
public interface Base {

    /**
     * 把请求加入共享的请求队列(统一设置超时重试策略)
     *
     * @param request StringRequest或自定义的Request
     */
    void volleyAdd(Request request);
}
