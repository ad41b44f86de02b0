/*
 * Sends a Volley request whose URL and form parameters come from a Constance.UrlParams, then turns
 * the JSON reply into an object of the given class. parseNetworkResponse runs off the main thread
 * and hands its result or error to Volley, which then calls deliverResponse or the error listener.
 */
package com.evtavan.toutiao.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.utils.JsonUtils;
import com.rendavel.projectutils.jsonutils.GsonUtils;

import java.util.Map;

/**
 * 最基本的一个请求类
 *
 * @param <T>
 */
public class CommonRequest<T> extends Request<T> {
    private Response.Listener<T> respListener;
    /**
     * 解析成的Model实体
     */
    private Class clazz;
    private Constance.UrlParams urlParams;

    /**
     * urlParams must not be null, because its URL is read before any field is set.
     */
    public CommonRequest(int method, Class clazz, Constance.UrlParams urlParams, Response.Listener<T> respListener, Response.ErrorListener errorListener) {
        super(method, urlParams.getUrl(), errorListener);
        this.respListener = respListener;
        this.clazz = clazz;
        this.urlParams = urlParams;
    }


    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return urlParams != null ? urlParams.getParams() : null;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonData = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            String jsonResult = JsonUtils.getStrInfo(jsonData);
            return Response.success(GsonUtils.getInstance().jsonToObject(jsonResult, clazz), null);
        } catch (Exception e) {
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        respListener.onResponse(response);
    }
}
