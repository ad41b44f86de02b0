/*
 * Volley success callback for the word-news detail request: it hands the parsed WordNew to the
 * activity's setViewData, but only if the activity is still reachable.
 */
package com.evtavan.toutiao.news.resp;

import com.android.volley.Response;
import com.evtavan.toutiao.news.activity.WordNewsDetailActivity;
import com.evtavan.toutiao.news.entity.WordNew;

import java.lang.ref.WeakReference;

/**
 * 功能：
 * WordNewsDetailActivity的获取新闻详情的数据Volley请求正确的Listener
 */
public class WordNewsDetailActivityRequestDataResponseListener implements Response.Listener<WordNew> {

    /**
     * A weak reference, so a late response cannot keep a closed activity alive.
     */
    private WeakReference<WordNewsDetailActivity> wordNewsDetailActivityWeakReference;

    public WordNewsDetailActivityRequestDataResponseListener(WordNewsDetailActivity wordNewsDetailActivity) {
        wordNewsDetailActivityWeakReference = new WeakReference<>(wordNewsDetailActivity);
    }

    @Override
    public void onResponse(WordNew wordNew) {
        WordNewsDetailActivity wordNewsDetailActivity = wordNewsDetailActivityWeakReference.get();
        // If the activity has already been collected, the response is simply discarded.
        if (wordNewsDetailActivity != null) {
            wordNewsDetailActivity.setViewData(wordNew);
        }
    }
}
