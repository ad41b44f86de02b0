/*
 * Volley error callback for the word-news detail request: if the activity still exists, it is
 * finished and a toast reports that the news could not be parsed.
 */
package com.evtavan.toutiao.news.resp;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtavan.toutiao.news.activity.WordNewsDetailActivity;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 功能：
 * WordNewsDetailActivity的获取新闻详情的数据Volley请求错误的Listener
 */
public class WordNewsDetailActivityRequestDataErrorListener implements Response.ErrorListener {

    /**
     * Held weakly so that a request still in flight does not keep a closed activity from being
     * garbage-collected.
     */
    private WeakReference<WordNewsDetailActivity> wordNewsDetailActivityWeakReference;

    public WordNewsDetailActivityRequestDataErrorListener(WordNewsDetailActivity wordNewsDetailActivity) {
        wordNewsDetailActivityWeakReference = new WeakReference<>(wordNewsDetailActivity);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        WordNewsDetailActivity wordNewsDetailActivity = wordNewsDetailActivityWeakReference.get();
        // Null once the activity has been collected, in which case the error is dropped without
        // any message.
        if (wordNewsDetailActivity != null) {
            wordNewsDetailActivity.finish();
            ToastUtils.showToast(wordNewsDetailActivity.mContext, "当前新闻无法解析");
        }
    }
}
