/*
 * Wraps one default-configured Gson instance, created lazily inside a synchronized getInstance(),
 * to convert between JSON text, single objects and lists.
 */
package com.rendavel.projectutils.jsonutils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson工具(单例,默认配置的Gson)
 */
public class GsonUtils {
    private static GsonUtils gsonUtils;
    private Gson gson;

    private GsonUtils() {
        gson = new Gson();
    }

    public static synchronized GsonUtils getInstance() {
        if (gsonUtils == null) {
            gsonUtils = new GsonUtils();
        }
        return gsonUtils;
    }

    /**
     * json字符串转为对象,json为null或空字符串时返回null
     */
    public <T> T jsonToObject(String json, Class<T> c) {
        return gson.fromJson(json, c);
    }

    /**
     * json数组字符串转为对象列表(可以修改的ArrayList)
     */
    public <T> List<T> jsonToObjectList(String json, Class<T> c) {
        List<T> list = new ArrayList<T>();
        // Parsed to a JsonArray tree first and converted element by element, since a Class<T>
        // alone cannot describe List<T> to Gson.
        JsonArray array = gson.fromJson(json, JsonArray.class);
        for (JsonElement element : array) {
            // Each element is mapped with c, so all elements must fit the same class.
            list.add(gson.fromJson(element, c));
        }
        return list;
    }

    public String objectToJson(Object object) {
        return gson.toJson(object);
    }
}
