/*
 * Sends like and unlike POST requests for a news item and reports the outcome to a caller-supplied
 * Message. support and unSupport differ only in the endpoint Constance builds and share the same
 * listener classes. Success is judged by JsonUtils.getStrInfo returning a non-empty string, not by
 * a status field. arg1 becomes 200 in that case and 404 for an empty or null result, a
 * JSONException or any Volley error.
 */
package com.evtavan.toutiao.news.utils;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.utils.JsonUtils;
import com.rendavel.projectutils.base.Base;

import java.util.Map;

import org.json.JSONException;

/**
 * 功能：
 * 点赞 取消点赞 通用工具类
 */
public class SupportUtil {

    public static void support(Context context, Base base, int newsId, Message message) {

        Constance.UrlParams urlParams = Constance.URLConstance.NewsAPI.GREAT(context, newsId);

        StringRequest request = new StringRequest(
                Request.Method.POST, urlParams.getUrl(),
                new SupportResponseListener(message),
                new SupportErrorListener(message)) {
            // Supplies the form body from the same UrlParams that produced the URL.
            protected Map<String, String> getParams() throws AuthFailureError {
                return urlParams.getParams();
            }
        };

        base.volleyAdd(request);

    }

    public static void unSupport(Context context, Base base, int newsId, Message message) {

        Constance.UrlParams urlParams = Constance.URLConstance.NewsAPI.UN_GREAT(context, newsId);

        StringRequest request = new StringRequest(
                Request.Method.POST, urlParams.getUrl(),
                new SupportResponseListener(message),
                new SupportErrorListener(message)) {
            protected Map<String, String> getParams() throws AuthFailureError {
                return urlParams.getParams();
            }
        };

        base.volleyAdd(request);

    }

    /**
     * Every Volley failure, including non-2xx responses, is reported as arg1 404. A null Message
     * suppresses the report.
     */
    private static class SupportErrorListener implements Response.ErrorListener {

        private Message message;

        public SupportErrorListener(Message message) {
            this.message = message;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Message message = this.message;
            if (message != null) {
                message.arg1 = 404;
                message.sendToTarget();
            }
        }
    }

    private static class SupportResponseListener implements Response.Listener<String> {

        private Message message;

        public SupportResponseListener(Message message) {
            this.message = message;
        }

        @Override
        public void onResponse(String s) {
            Message message = this.message;
            // With a null Message the reply is ignored and nothing is sent.
            if (message != null) {

                try {
                    String info = JsonUtils.getStrInfo(s);
                    // TextUtils.isEmpty is true for both null and "", so either result counts as
                    // failure.
                    if (TextUtils.isEmpty(info)) {
                        message.arg1 = 404;
                    } else {
                        message.arg1 = 200;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.arg1 = 404;
                }
                // Sent once after all branches, so each parse outcome, success or failure, reaches
                // the target a single time.
                message.sendToTarget();
            }
        }

    }

}
