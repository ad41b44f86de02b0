package com.evtavan.toutiao;

import android.content.Context;
import android.provider.Settings;

import com.evtavan.toutiao.utils.SessionUtils;
import com.evtavan.toutiao.utils.UserUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 应用的网络地址和参数
 * 所有接口: 服务器地址 + "/API/" + 分组 + "/" + 接口名
 */
public class Constance {

    /**
     * 服务器地址的唯一来源: 系统属性 "toutiao.server", 默认 http://127.0.0.1:8080
     */
    public static String getServer() {
        return System.getProperty("toutiao.server", "http://127.0.0.1:8080");
    }

    /**
     * 一次请求的地址和表单参数
     */
    public static class UrlParams {
        /**
         * Full endpoint address; for page-style endpoints it already includes the encoded query
         * string.
         */
        private String url;
        /**
         * Form fields to send with url. The map is stored as given, not copied, and it is empty
         * for endpoints whose parameters are already in the URL.
         */
        private Map<String, String> params;

        public UrlParams(String url, Map<String, String> params) {
            this.url = url;
            this.params = params;
        }

        public String getUrl() {
            return url;
        }

        public Map<String, String> getParams() {
            return params;
        }
    }

    /**
     * Groups the endpoint builders; its private helpers are shared by the four nested API classes.
     */
    public static class URLConstance {

        private static String api(String group, String name) {
            return getServer() + "/API/" + group + "/" + name;
        }

        /**
         * 参数值不能为null, 没有时为""
         */
        private static String value(String v) {
            // Applied to caller-supplied strings so the maps and query strings never hold null. A
            // missing sessionId, regId or argument is sent as an empty field rather than left out.
            return v == null ? "" : v;
        }

        /**
         * 带Context的接口都带上本地的sessionId
         */
        private static Map<String, String> sessionParams(Context context) {
            // A new LinkedHashMap per call, so each builder can add its own keys without touching
            // another request's map. Insertion order is kept: sessionId comes first, then keys in
            // the order the builder puts them.
            Map<String, String> params = new LinkedHashMap<>();
            // The id is looked up through SessionUtils on each call, so a request carries whatever
            // id is stored at the moment it is built.
            params.put("sessionId", value(SessionUtils.getInstance(context).getLocalSessionId()));
            return params;
        }

        private static String regId(Context context) {
            // Same null-to-empty rule as value(); used by the reconnect, login, bind and
            // registration builders.
            return value(UserUtils.getInstance(context).getRegId());
        }

        private static String encode(String v) {
            try {
                // Form-style encoding: null first becomes "", spaces become "+", and non-ASCII
                // characters become UTF-8 percent escapes. Every Java platform must support UTF-8,
                // so the catch is not expected to run.
                return URLEncoder.encode(value(v), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * GET的网页地址: 参数放在地址里
         */
        private static String query(String url, Map<String, String> params) {
            // Appends entries in map iteration order, with '?' before the first and '&' before the
            // rest, and it assumes url has no query yet. Example: {"newsId":"7","sessionId":"a b"}
            // gives url + "?newsId=7&sessionId=a+b", while an empty map returns url unchanged.
            StringBuilder builder = new StringBuilder(url);
            char separator = '?';
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
                separator = '&';
            }
            return builder.toString();
        }

        public static class NewsAPI {
            /**
             * Path segment for this group, as in ".../API/News/SEARCH".
             */
            private static final String GROUP = "News";

            /**
             * Only builds the descriptor; sending the request is left to the caller.
             */
            private static UrlParams post(String name, Map<String, String> params) {
                return new UrlParams(api(GROUP, name), params);
            }

            /**
             * Shared shape for endpoints that take only a news id: sessionId first, then newsId as
             * a decimal string.
             */
            private static UrlParams newsIdPost(String name, Context context, int newsId) {
                Map<String, String> params = sessionParams(context);
                params.put("newsId", String.valueOf(newsId));
                return post(name, params);
            }

            /**
             * 首页
             */
            public static UrlParams INDEX(Context context) {
                return post("INDEX", sessionParams(context));
            }

            /**
             * 首页翻页 direction: "down" 加载更多, "up" 刷新
             */
            public static UrlParams INDEX_CHANGE_PAGE(Context context, String sinceId, String maxId, String direction) {
                // Paging cursors; null values are sent as "" so every key is present even when the
                // caller has no cursor yet.
                Map<String, String> params = sessionParams(context);
                params.put("sinceId", value(sinceId));
                params.put("maxId", value(maxId));
                params.put("direction", value(direction));
                return post("INDEX_CHANGE_PAGE", params);
            }

            /**
             * 分类新闻
             */
            public static UrlParams CATELIST(Context context, int cateId) {
                Map<String, String> params = sessionParams(context);
                params.put("cateId", String.valueOf(cateId));
                return post("CATELIST", params);
            }

            /**
             * Same fields as CATELIST plus the sinceId cursor.
             */
            public static UrlParams CATELIST_NEXT_PAGE(Context context, int cateId, String sinceId) {
                Map<String, String> params = sessionParams(context);
                params.put("cateId", String.valueOf(cateId));
                params.put("sinceId", value(sinceId));
                return post("CATELIST_NEXT_PAGE", params);
            }

            /**
             * 搜索
             */
            public static UrlParams SEARCH(Context context, String keyword) {
                Map<String, String> params = sessionParams(context);
                // The keyword is put into the form map unencoded; null becomes "".
                params.put("keyword", value(keyword));
                return post("SEARCH", params);
            }

            public static UrlParams SEARCH_NEXT_PAGE(Context context, String keyword, String sinceId) {
                Map<String, String> params = sessionParams(context);
                params.put("keyword", value(keyword));
                params.put("sinceId", value(sinceId));
                return post("SEARCH_NEXT_PAGE", params);
            }

            /**
             * 热门搜索词
             */
            public static UrlParams SEARCH_HOT(Context context) {
                return post("SEARCH_HOT", sessionParams(context));
            }

            /**
             * 文字新闻信息
             */
            public static UrlParams PAGE(Context context, int newsId) {
                // Sends the id as a form field, while WORD_NEWS_PAGE_DETAIL below puts the same id
                // into a GET page URL.
                return newsIdPost("PAGE", context, newsId);
            }

            /**
             * 文字新闻网页 (GET, 参数在地址里)
             */
            public static UrlParams WORD_NEWS_PAGE_DETAIL(Context context, int newsId) {
                // A fresh map is built so newsId comes before sessionId, unlike the POST builders.
                // Example: newsId 7 with session "s1" gives
                // ".../API/News/WORD_NEWS_PAGE_DETAIL?newsId=7&sessionId=s1".
                Map<String, String> params = new LinkedHashMap<>();
                params.put("newsId", String.valueOf(newsId));
                params.putAll(sessionParams(context));
                // The form map is empty because every parameter is already in the URL.
                return new UrlParams(query(api(GROUP, "WORD_NEWS_PAGE_DETAIL"), params), new HashMap<String, String>());
            }

            /**
             * 图片新闻
             */
            public static UrlParams PHOTO_NEWS_DETAIL(Context context, int newsId) {
                return newsIdPost("PHOTO_NEWS_DETAIL", context, newsId);
            }

            /**
             * 视频新闻
             */
            public static UrlParams VIDEO_NEWS(Context context, int newsId) {
                return newsIdPost("VIDEO_NEWS", context, newsId);
            }

            /**
             * 评论列表
             */
            public static UrlParams COMMENT_LIST(Context context, int newsId) {
                return newsIdPost("COMMENT_LIST", context, newsId);
            }

            public static UrlParams COMMENT_LIST_NEXT_PAGE(Context context, int newsId, String sinceId) {
                // Same fields as COMMENT_LIST plus the sinceId cursor.
                Map<String, String> params = sessionParams(context);
                params.put("newsId", String.valueOf(newsId));
                params.put("sinceId", value(sinceId));
                return post("COMMENT_LIST_NEXT_PAGE", params);
            }

            /**
             * 发表评论
             */
            public static UrlParams SEND_COMMENT(Context context, int newsId, String content) {
                Map<String, String> params = sessionParams(context);
                params.put("newsId", String.valueOf(newsId));
                params.put("content", value(content));
                return post("SEND_COMMENT", params);
            }

            /**
             * 回复评论
             */
            public static UrlParams REPLY_COMMENT(Context context, String newsId, String commentId, String content) {
                // Unlike SEND_COMMENT, newsId arrives as a String and goes through value(), so a
                // null id is sent as "".
                Map<String, String> params = sessionParams(context);
                params.put("newsId", value(newsId));
                params.put("commentId", value(commentId));
                params.put("content", value(content));
                return post("REPLY_COMMENT", params);
            }

            /**
             * 评论点赞
             */
            public static UrlParams COMMENT_GREAT(Context context, String commentId) {
                Map<String, String> params = sessionParams(context);
                params.put("commentId", value(commentId));
                return post("COMMENT_GREAT", params);
            }

            /**
             * Differs from COMMENT_GREAT only in the endpoint name, as do the pairs FAV/UN_FAV,
             * GREAT/UN_GREAT and FOLLOW/UN_FOLLOW.
             */
            public static UrlParams UN_COMMENT_GREAT(Context context, String commentId) {
                Map<String, String> params = sessionParams(context);
                params.put("commentId", value(commentId));
                return post("UN_COMMENT_GREAT", params);
            }

            /**
             * 收藏
             */
            public static UrlParams FAV(Context context, int newsId) {
                return newsIdPost("FAV", context, newsId);
            }

            public static UrlParams UN_FAV(Context context, int newsId) {
                return newsIdPost("UN_FAV", context, newsId);
            }

            /**
             * 点赞
             */
            public static UrlParams GREAT(Context context, int newsId) {
                return newsIdPost("GREAT", context, newsId);
            }

            public static UrlParams UN_GREAT(Context context, int newsId) {
                return newsIdPost("UN_GREAT", context, newsId);
            }

            /**
             * 订阅
             */
            public static UrlParams FOLLOW(Context context, String sourceId) {
                Map<String, String> params = sessionParams(context);
                params.put("sourceId", value(sourceId));
                return post("FOLLOW", params);
            }

            public static UrlParams UN_FOLLOW(Context context, String sourceId) {
                Map<String, String> params = sessionParams(context);
                params.put("sourceId", value(sourceId));
                return post("UN_FOLLOW", params);
            }

            /**
             * 我的订阅
             */
            public static UrlParams FOLLOW_LIST(Context context) {
                return post("FOLLOW_LIST", sessionParams(context));
            }

            /**
             * 全部订阅源
             */
            public static UrlParams FOLLOW_SOURCE_LIST(Context context) {
                return post("FOLLOW_SOURCE_LIST", sessionParams(context));
            }

            /**
             * 订阅源的新闻
             */
            public static UrlParams SOURCE_NEWS_LIST(Context context, String sourceId, String sinceId) {
                Map<String, String> params = sessionParams(context);
                params.put("sourceId", value(sourceId));
                params.put("sinceId", value(sinceId));
                return post("SOURCE_NEWS_LIST", params);
            }
        }

        public static class UserAPI {
            private static final String GROUP = "User";

            private static UrlParams post(String name, Map<String, String> params) {
                return new UrlParams(api(GROUP, name), params);
            }

            /**
             * 设备注册
             */
            public static UrlParams REGISTER_DEVICE(Context context) {
                // Device registration still starts with sessionId, which is "" when none is
                // stored.
                Map<String, String> params = sessionParams(context);
                // ANDROID_ID read from the system settings provider; if it is null the field is
                // sent as "".
                params.put("deviceId", value(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
                params.put("platform", "android");
                // Version name generated into BuildConfig by the build, the same value
                // CHECK_UPDATE sends.
                params.put("version", BuildConfig.VERSION_NAME);
                return post("REGISTER_DEVICE", params);
            }

            /**
             * 重新获取sessionId
             */
            public static UrlParams RE_CONNECT(Context context) {
                Map<String, String> params = sessionParams(context);
                // The stored regId and userId go alongside the current sessionId; each one is ""
                // if not stored.
                params.put("regId", regId(context));
                params.put("userId", value(UserUtils.getInstance(context).getUserId()));
                return post("RE_CONNECT", params);
            }

            /**
             * 手机号登陆
             */
            public static UrlParams loginUser(Context context, String phone, String password) {
                Map<String, String> params = sessionParams(context);
                params.put("phone", value(phone));
                params.put("password", value(password));
                // loginUser, BIND and RegUser all append the stored regId after their own fields.
                params.put("regId", regId(context));
                return post("loginUser", params);
            }

            /**
             * 第三方登陆绑定
             */
            public static UrlParams BIND(Context context, String accessToken, String platform, String platformId) {
                Map<String, String> params = sessionParams(context);
                params.put("accessToken", value(accessToken));
                params.put("platform", value(platform));
                params.put("platformId", value(platformId));
                params.put("regId", regId(context));
                return post("BIND", params);
            }

            /**
             * 退出登陆
             */
            public static UrlParams LOGOUT(Context context) {
                return post("LOGOUT", sessionParams(context));
            }

            /**
             * 推送开关 open: "yes"/"no"
             */
            public static UrlParams SET_PUSH_OPEN(Context context, String open) {
                Map<String, String> params = sessionParams(context);
                // open is passed through unchanged; nothing here checks that it is "yes" or "no".
                params.put("open", value(open));
                return post("SET_PUSH_OPEN", params);
            }

            /**
             * 注册
             */
            public static UrlParams RegUser(Context context, String phone, String password, String nickName, String photo, String code) {
                Map<String, String> params = sessionParams(context);
                params.put("phone", value(phone));
                params.put("password", value(password));
                params.put("nickName", value(nickName));
                params.put("photo", value(photo));
                params.put("code", value(code));
                params.put("regId", regId(context));
                return post("RegUser", params);
            }

            /**
             * 发送验证码
             */
            public static UrlParams sendVerificationMessage(Context context, String phone) {
                Map<String, String> params = sessionParams(context);
                params.put("phone", value(phone));
                return post("sendVerificationMessage", params);
            }

            /**
             * 校验验证码
             */
            public static UrlParams verificationMobileMessageCode(Context context, String phone, String code) {
                Map<String, String> params = sessionParams(context);
                params.put("phone", value(phone));
                params.put("code", value(code));
                return post("verificationMobileMessageCode", params);
            }
        }

        public static class MyCenterAPI {
            private static final String GROUP = "MyCenter";

            private static UrlParams post(String name, Map<String, String> params) {
                return new UrlParams(api(GROUP, name), params);
            }

            /**
             * 我的评论
             */
            public static UrlParams MY_COMMENT_LIST(Context context) {
                return post("MY_COMMENT_LIST", sessionParams(context));
            }

            public static UrlParams MY_COMMENT_LIST_NEXT_PAGE(Context context, String sinceId) {
                Map<String, String> params = sessionParams(context);
                params.put("sinceId", value(sinceId));
                return post("MY_COMMENT_LIST_NEXT_PAGE", params);
            }

            /**
             * 我的收藏
             */
            public static UrlParams MY_FAV_LIST(Context context) {
                return post("MY_FAV_LIST", sessionParams(context));
            }

            public static UrlParams MY_FAV_LIST_NEXT_PAGE(Context context, String sinceId) {
                Map<String, String> params = sessionParams(context);
                params.put("sinceId", value(sinceId));
                return post("MY_FAV_LIST_NEXT_PAGE", params);
            }
        }

        public static class SYSTEM_REQUEST {
            private static final String GROUP = "System";

            /**
             * 只用地址的网页 (GET): sessionId 在地址里
             */
            private static UrlParams web(Context context, String name) {
                // Page endpoints with no other parameter: sessionId is encoded into the URL and
                // the form map is empty, for example ".../API/System/ABOUT_ME_WEB?sessionId=s1".
                return new UrlParams(query(api(GROUP, name), sessionParams(context)), new HashMap<String, String>());
            }

            /**
             * 启动页图片
             */
            public static UrlParams START_APP_LOADING_DRAWABLE(Context context) {
                // Unlike the page endpoints in this group, the splash image request sends
                // sessionId as a form field.
                return new UrlParams(api(GROUP, "START_APP_LOADING_DRAWABLE"), sessionParams(context));
            }

            /**
             * 检查更新 (GET, 参数在地址里)
             */
            public static UrlParams CHECK_UPDATE(Context context) {
                // version is put first, so the URL reads "?version=<name>&sessionId=<id>".
                Map<String, String> params = new LinkedHashMap<>();
                params.put("version", BuildConfig.VERSION_NAME);
                params.putAll(sessionParams(context));
                return new UrlParams(query(api(GROUP, "CHECK_UPDATE"), params), new HashMap<String, String>());
            }

            /**
             * 找车网页
             */
            public static UrlParams FIND_CAR_WEB() {
                // Needs no Context: it has no sessionId and no parameters, only the bare endpoint
                // address.
                return new UrlParams(api(GROUP, "FIND_CAR_WEB"), new HashMap<String, String>());
            }

            public static UrlParams FEED_BACK_WEB(Context context) {
                return web(context, "FEED_BACK_WEB");
            }

            public static UrlParams ABOUT_ME_WEB(Context context) {
                return web(context, "ABOUT_ME_WEB");
            }

            public static UrlParams RECOMMENDED_APPLICATIONS_WEB(Context context) {
                return web(context, "RECOMMENDED_APPLICATIONS_WEB");
            }

            public static UrlParams FIND_USER_PASSWORD_WEB(Context context) {
                return web(context, "FIND_USER_PASSWORD_WEB");
            }

            /**
             * 上传后的头像地址
             */
            public static UrlParams GET_USER_PHOTO_URL(String key) {
                // Lies outside "/API/". The key is appended raw, not URL-encoded, and a null key
                // gives ".../upload/" with nothing after the slash.
                return new UrlParams(getServer() + "/upload/" + value(key), new HashMap<String, String>());
            }
        }
    }

    /**
     * 网页里的应用内部协议: toutiao://类型?k=v&k=v
     */
    public static class Inner_Url_Agreement {
        /**
         * Link type: the text between the scheme and the first '/' or '?'.
         */
        private String type;
        /**
         * Decoded query parameters; every value is a string, "" when the pair had no '='.
         */
        private Map<String, String> params;

        public Inner_Url_Agreement(String type, Map<String, String> params) {
            this.type = type;
            this.params = params;
        }

        public String getType() {
            return type;
        }

        /**
         * Returns the same map typed as Map<String, ?>, so through this reference callers can read
         * values but cannot put new ones without a cast.
         */
        public Map<String, ?> getParams() {
            return params;
        }
    }

    /**
     * Matched case-insensitively in judgeUrl; its length is where the type starts.
     */
    private static final String INNER_URL_SCHEME = "toutiao://";

    /**
     * 解析内部协议, 不是内部协议的url抛出IllegalArgumentException
     */
    public static Inner_Url_Agreement judgeUrl(String url) {
        if (url == null || !url.regionMatches(true, 0, INNER_URL_SCHEME, 0, INNER_URL_SCHEME.length())) {
            throw new IllegalArgumentException("not an inner url: " + url);
        }
        String rest = url.substring(INNER_URL_SCHEME.length());
        // The fragment is removed before the search for '?', so a '?' inside the fragment is never
        // taken as the start of the query.
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            rest = rest.substring(0, hash);
        }
        String query = "";
        int question = rest.indexOf('?');
        if (question >= 0) {
            query = rest.substring(question + 1);
            rest = rest.substring(0, question);
        }
        int slash = rest.indexOf('/');
        // Anything after the first '/' is dropped; with no '/' the whole rest is the type, so
        // "open?title=a" gives "open".
        String type = slash >= 0 ? rest.substring(0, slash) : rest;

        Map<String, String> params = new HashMap<>();
        // With no '?' the query is "", and split yields one empty piece, which the length check
        // skips; "a=1&&b=2" likewise skips its empty middle pair.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int equals = pair.indexOf('=');
            // A pair without '=' becomes a key with value "", so "flag" maps to "". Only the first
            // '=' splits, so "u=a=b" gives u -> "a=b".
            String key = equals >= 0 ? pair.substring(0, equals) : pair;
            String value = equals >= 0 ? pair.substring(equals + 1) : "";
            try {
                // Decoding turns "+" into a space and %XX escapes into UTF-8 characters. A
                // repeated key keeps its last value, and a malformed escape makes URLDecoder throw
                // IllegalArgumentException.
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        // Type names are compared case-sensitively, unlike the scheme.
        if ("news_pics_detail".equals(type)) {
            requireParams(url, params, "newsId", "url");
        } else if ("news".equals(type)) {
            requireParams(url, params, "newsId", "newsType");
        } else if ("subscribe".equals(type)) {
            // action is always required for subscribe, but id only for the two named actions; any
            // other action passes with action alone.
            requireParams(url, params, "action");
            String action = params.get("action");
            if ("Subscription".equals(action) || "unSubscription".equals(action)) {
                requireParams(url, params, "id");
            }
        } else if ("open".equals(type)) {
            requireParams(url, params, "title", "httpUrl", "imageUrl");
        } else {
            // Any type not listed above is rejected, so a new link type needs its own branch with
            // its required keys.
            throw new IllegalArgumentException("unknown inner url type: " + url);
        }
        return new Inner_Url_Agreement(type, params);
    }

    /**
     * Checks presence only: a key written as "url=" maps to "" and passes. The first missing name,
     * in argument order, is the one reported.
     */
    private static void requireParams(String url, Map<String, String> params, String... names) {
        for (String name : names) {
            if (!params.containsKey(name)) {
                throw new IllegalArgumentException("inner url without " + name + ": " + url);
            }
        }
    }
}
