/*
 * Keeps two independent boolean flags in one private preferences file: a guide-page flag that only
 * changeIsFirst() clears, and a first-start flag that checkIsFirstStart() clears as it reads it.
 * Both getters default to true, so a missing key reads as set.
 */
package com.rendavel.projectutils.firststartutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首次启动工具,两个互不相干的标记:
 * 1、引导页标记:isFirst()在调用changeIsFirst()之前一直为true(用来决定是否显示引导页)
 * 2、首次启动标记:checkIsFirstStart()在第一次启动时返回true,读取后即清除,以后的启动返回false;
 *    调用restFirstStart()之后下一次checkIsFirstStart()又返回true
 */
public class FirstStartUtils {
    private static final String FIRST_START_FILE_NAME = "FIRST_START_UTILS";
    /**
     * 引导页标记
     */
    private static final String IS_FIRST = "isFirst";
    /**
     * 首次启动标记
     */
    private static final String IS_FIRST_START = "isFirstStart";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(FIRST_START_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 在Application.onCreate()中调用:安装后第一次运行时写入两个标记的初始值(都为true)
     */
    public static void init(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Writes only when neither key exists; if exactly one exists, nothing is written and the
        // other still reads true by default.
        if (!sp.contains(IS_FIRST) && !sp.contains(IS_FIRST_START)) {
            sp.edit().putBoolean(IS_FIRST, true).putBoolean(IS_FIRST_START, true).commit();
        }
    }

    /**
     * 是否需要显示引导页
     */
    public static boolean isFirst(Context context) {
        return getSharedPreferences(context).getBoolean(IS_FIRST, true);
    }

    /**
     * 引导页已显示,以后isFirst()返回false
     */
    public static void changeIsFirst(Context context) {
        getSharedPreferences(context).edit().putBoolean(IS_FIRST, false).commit();
    }

    /**
     * 是否是第一次启动(需要注册设备)。返回true的同时清除标记,之后的启动返回false
     */
    public static boolean checkIsFirstStart(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Read-then-clear: on a fresh install the first call reads true and writes false, so the
        // second call returns false.
        boolean isFirstStart = sp.getBoolean(IS_FIRST_START, true);
        if (isFirstStart) {
            sp.edit().putBoolean(IS_FIRST_START, false).commit();
        }
        return isFirstStart;
    }

    /**
     * 恢复首次启动标记,下一次checkIsFirstStart()重新返回true
     */
    public static void restFirstStart(Context context) {
        // Sets the flag rather than removing it; either way the next check reads true.
        getSharedPreferences(context).edit().putBoolean(IS_FIRST_START, true).commit();
    }
}
