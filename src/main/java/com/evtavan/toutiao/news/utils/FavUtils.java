/*
 * Sends favourite and unfavourite POST requests for a news item and reports the outcome through a
 * caller-supplied android.os.Message. fav and unFav build the URL and form parameters from
 * Constance, wrap them in a StringRequest whose getParams returns that same UrlParams, and queue
 * it through Base.volleyAdd. The response listeners set arg1 to 200 when the JSON status field
 * equals "succ" and to 404 otherwise. The error listeners always set 404. A Message can only be
 * sent once, so each call needs its own Message.
 */
package com.evtavan.toutiao.news.utils;

import android.content.Context;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtavan.toutiao.Constance;
import com.rendavel.projectutils.base.Base;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：
 * 收藏 取消收藏 功能类
 */
public class FavUtils {

    public static void fav(Context context, Base base, int newsId, Message msg) {

        // The URL and the POST body both come from this one UrlParams, which the anonymous request
        // below captures.
        Constance.UrlParams urlParams = Constance.URLConstance.NewsAPI.FAV(context, newsId);

        StringRequest request = new StringRequest(
                Request.Method.POST, urlParams.getUrl(),
                new FavResponseListener(msg), new FavErrorListener(msg)) {
            // Volley calls this to form-encode the POST body, and it returns the map built by FAV
            // above.
            protected Map<String, String> getParams() throws AuthFailureError {
                return urlParams.getParams();
            }
        };

        base.volleyAdd(request);

    }

    private static class FavResponseListener implements Response.Listener<String> {
        private Message message;

        public FavResponseListener(Message msg) {
            this.message = msg;
        }

        @Override
        public void onResponse(String s) {
            Message msg = this.message;
            // A null Message means the caller wants no result, so the reply is ignored.
            if (msg != null) {
                try {
                    JSONObject root = new JSONObject(s);
                    // getString throws JSONException when status is missing, so a reply without
                    // that field also ends as 404 in the catch.
                    if (root.getString("status").equals("succ")) {
                        msg.arg1 = 200;
                        msg.sendToTarget();
                    } else {
                        msg.arg1 = 404;
                        msg.sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, such as an HTML error page, is reported the same
                    // way as a refused favourite, with arg1 404.
                    msg.arg1 = 404;
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * Receives the failures Volley reports, such as network errors and non-2xx responses, and maps
     * every one of them to arg1 404.
     */
    private static class FavErrorListener implements Response.ErrorListener {

        private Message message;

        public FavErrorListener(Message message) {
            this.message = message;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Message msg = this.message;
            if (msg != null) {
                msg.arg1 = 404;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Same flow as fav but against the UN_FAV endpoint; its listener pair applies the same 200/404
     * rules.
     */
    public static void unFav(Context context, Base base, int newsId, Message msg) {

        Constance.UrlParams urlParams = Constance.URLConstance.NewsAPI.UN_FAV(context, newsId);

        StringRequest request = new StringRequest(
                Request.Method.POST, urlParams.getUrl(),
                new UnFavResponseListener(msg), new UnFavErrorListener(msg)) {
            protected Map<String, String> getParams() throws AuthFailureError {
                return urlParams.getParams();
            }
        };

        base.volleyAdd(request);

    }

    private static class UnFavResponseListener implements Response.Listener<String> {

        private Message message;

        public UnFavResponseListener(Message message) {
            this.message = message;
        }

        @Override
        public void onResponse(String s) {
            Message msg = this.message;
            if (msg != null) {
                try {
                    JSONObject root = new JSONObject(s);
                    if (root.getString("status").equals("succ")) {
                        msg.arg1 = 200;
                        msg.sendToTarget();
                    } else {
                        msg.arg1 = 404;
                        msg.sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.arg1 = 404;
                    msg.sendToTarget();
                }
            }
        }
    }

    private static class UnFavErrorListener implements Response.ErrorListener {

        private Message message;

        public UnFavErrorListener(Message message) {
            this.message = message;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Message msg = this.message;
            if (msg != null) {
                msg.arg1 = 404;
                msg.sendToTarget();
            }
        }
    }
}
