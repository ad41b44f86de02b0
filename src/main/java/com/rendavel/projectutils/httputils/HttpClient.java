/*
 * Sends a blocking form-encoded POST with HttpURLConnection and returns the response body as a
 * UTF-8 string. encodeParams() builds the body before the connection is opened, and once opened
 * the connection is disconnected in a finally block.
 */
package com.rendavel.projectutils.httputils;

import com.rendavel.projectutils.Constance;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步的Http请求(在调用的线程中执行,不能在主线程调用)
 */
public class HttpClient {
    private static final String CHARSET = "UTF-8";

    /**
     * 以表单(application/x-www-form-urlencoded,UTF-8)方式POST参数,返回响应内容
     *
     * @throws IOException 网络错误、超时或者服务器返回错误状态码
     */
    public static String postStringInUIThread(String url, Map<String, String> params) throws IOException {
        // The body is fully built as bytes so its exact length is known for fixed-length
        // streaming.
        byte[] body = encodeParams(params).getBytes(CHARSET);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(Constance.TimeInApplication.NET_TIMEOUT);
            connection.setReadTimeout(Constance.TimeInApplication.NET_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            // Sends Content-Length up front and streams the body without buffering it again.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
                out.flush();
            } finally {
                out.close();
            }
            // getResponseCode() waits for the reply; any code other than 200, even 201 or 204, is
            // turned into an IOException.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("http response code " + responseCode + ": " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    result.write(buffer, 0, len);
                }
                // Decoded after the whole body is read so UTF-8 characters split across reads stay
                // intact.
                return new String(result.toByteArray(), CHARSET);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Joins URL-encoded pairs with '&' in the map's iteration order; null params give an empty
     * body. For example, {a="1 2", b="x&y"} gives "a=1+2&b=x%26y", since URLEncoder turns a space
     * into '+'.
     */
    private static String encodeParams(Map<String, String> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A separator goes before every pair except the first.
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), CHARSET));
                builder.append('=');
                builder.append(URLEncoder.encode(entry.getValue(), CHARSET));
            }
        }
        return builder.toString();
    }
}
