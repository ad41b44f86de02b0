/*
 * Reads and writes single typed values in named private SharedPreferences files, each group name
 * opening its own file, through one instance bound to the application context. Each getter
 * supplies a fixed default when the key is absent, and each save or clear writes at once with
 * commit().
 */
package com.rendavel.projectutils.fileutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具:第一个参数是分组(一个分组对应一个preferences文件),第二个参数是key。
 * 没有保存过的值:String为"",boolean为false,int为-1,long为0
 */
public class SharePreferenceUtils {
    private static SharePreferenceUtils sharePreferenceUtils;
    private Context mContext;

    private SharePreferenceUtils(Context context) {
        this.mContext = context;
    }

    public static SharePreferenceUtils getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sharePreferenceUtils == null || sharePreferenceUtils.mContext != appContext) {
            sharePreferenceUtils = new SharePreferenceUtils(appContext);
        }
        return sharePreferenceUtils;
    }

    private SharedPreferences getSharedPreferences(String fileName) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String fileName, String key) {
        return getSharedPreferences(fileName).getString(key, "");
    }

    /**
     * value为null时删除这个key
     */
    public void saveString(String fileName, String key, String value) {
        // commit() blocks until the file is written; its boolean result is not passed on.
        getSharedPreferences(fileName).edit().putString(key, value).commit();
    }

    public boolean getBoolean(String fileName, String key) {
        return getBoolean(fileName, key, false);
    }

    public boolean getBoolean(String fileName, String key, boolean defValue) {
        return getSharedPreferences(fileName).getBoolean(key, defValue);
    }

    public void saveBoolean(String fileName, String key, boolean value) {
        getSharedPreferences(fileName).edit().putBoolean(key, value).commit();
    }

    public int getInt(String fileName, String key) {
        // -1 doubles as "not saved", so a stored -1 cannot be told apart from a missing key.
        return getSharedPreferences(fileName).getInt(key, -1);
    }

    public void saveInt(String fileName, String key, int value) {
        getSharedPreferences(fileName).edit().putInt(key, value).commit();
    }

    public long getLong(String fileName, String key) {
        // Likewise 0 is both the default and a valid stored value.
        return getSharedPreferences(fileName).getLong(key, 0L);
    }

    public void saveLong(String fileName, String key, long value) {
        getSharedPreferences(fileName).edit().putLong(key, value).commit();
    }

    /**
     * 清空一个分组中的所有值
     */
    public void clear(String fileName) {
        // Removes every key in this group's file only; other groups are untouched.
        getSharedPreferences(fileName).edit().clear().commit();
    }
}
