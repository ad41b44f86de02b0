/*
 * Sends follow and unfollow POST requests for an id, then broadcasts the outcome through the
 * Notify singleton as a string key and shows a toast. Each method queues one StringRequest via
 * Base.volleyAdd. The listener sends the succ key only when the JSON status equals "succ". Every
 * other outcome, whether a different status, unparsable JSON or a Volley error, sends the fail
 * key. Only the key string is sent to Notify, not the id, so observers cannot tell which id the
 * result belongs to.
 */
package com.evtavan.toutiao.news.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.observer.Notify;
import com.rendavel.projectutils.base.Base;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：
 * 订阅 取消订阅 工具类
 */
public class SubscriptionUtil {

    /**
     * FOLLOW is built twice, once here for the URL and again in getParams for the body, so the two
     * come from separate UrlParams objects made from the same context and id.
     */
    public static void subscription(final Context context, Base base, final String id) {
        base.volleyAdd(new StringRequest(
                Request.Method.POST, Constance.URLConstance.NewsAPI.FOLLOW(context, id).getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject root = new JSONObject(s);
                            // A missing status field throws JSONException and is handled in the
                            // catch as a failure.
                            if (root.getString("status").equals("succ")) {
                                Notify.getInstance().notifyObserver("subscription_succ");
                                ToastUtils.showToast(context, "订阅成功");
                            } else {
                                Notify.getInstance().notifyObserver("subscription_fail");
                                ToastUtils.showToast(context, "订阅失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            // Malformed replies are treated exactly like a refused subscription,
                            // with the same fail key and toast.
                            Notify.getInstance().notifyObserver("subscription_fail");
                            ToastUtils.showToast(context, "订阅失败");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Network errors and non-2xx replies also produce subscription_fail, so each
                // request ends in exactly one key.
                Notify.getInstance().notifyObserver("subscription_fail");
                ToastUtils.showToast(context, "订阅失败");
            }
        }) {
            // context and id are final so this anonymous subclass can read them when Volley asks
            // for the body.
            protected Map<String, String> getParams() throws AuthFailureError {
                return Constance.URLConstance.NewsAPI.FOLLOW(context, id).getParams();
            }
        });
    }

    /**
     * Mirror of subscription, using the "unsubscription_succ" and "unsubscription_fail" keys.
     */
    public static void unSubscription(final Context context, Base base, final String id) {
        base.volleyAdd(new StringRequest(
                Request.Method.POST, Constance.URLConstance.NewsAPI.UN_FOLLOW(context, id).getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject root = new JSONObject(s);
                            // Only the exact string "succ" counts as success; any other status
                            // value falls to the unsubscription_fail branch.
                            if (root.getString("status").equals("succ")) {
                                Notify.getInstance().notifyObserver("unsubscription_succ");
                                ToastUtils.showToast(context, "取消订阅成功");
                            } else {
                                Notify.getInstance().notifyObserver("unsubscription_fail");
                                ToastUtils.showToast(context, "取消订阅失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Notify.getInstance().notifyObserver("unsubscription_fail");
                            ToastUtils.showToast(context, "取消订阅失败");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Notify.getInstance().notifyObserver("unsubscription_fail");
                ToastUtils.showToast(context, "取消订阅失败");
            }
        }) {
            // As in subscription, the body comes from a second UN_FOLLOW call, not from the one
            // that produced the URL.
            protected Map<String, String> getParams() throws AuthFailureError {
                return Constance.URLConstance.NewsAPI.UN_FOLLOW(context, id).getParams();
            }
        });
    }

}
