/*
 * Remembers, per screen, when a pull-to-refresh last happened and turns that time into display
 * text. saveLastRefreshDate stores the current time, formatted with CommonDateUtils' default
 * format, in shared preferences under VIEW_LAST_REFRESH_DATE and the caller's class name.
 * getLastRefreshDate reads that value back and passes it, with the current time, to
 * CommonDateUtils.getDate.
 */
package com.evtavan.toutiao.utils;

import android.content.Context;
import android.text.TextUtils;

import com.rendavel.projectutils.fileutils.SharePreferenceUtils;

import java.util.Date;

/**
 * 下拉更新时间记录工具类
 */

public class CommonRefreshDateUtils {
    private static final String VIEW_LAST_REFRESH_DATE = "VIEW_LAST_REFRESH_DATE";

    /**
     * 获取上次更新时间
     * @param mContext 上下文
     * @param currentClassName 当前类名
     * @return 上次更新时间
     */
    public static synchronized String getLastRefreshDate(
            Context mContext,
            String currentClassName) {
        String lastRefreshDate = SharePreferenceUtils.getInstance(mContext).getString(
                VIEW_LAST_REFRESH_DATE, currentClassName);
        // Nothing has been saved yet for this class name, so the fixed "just now" text is returned
        // without any date parsing.
        if (TextUtils.isEmpty(lastRefreshDate)) {
            return "刚刚";
        } else {
            return CommonDateUtils.getDate(lastRefreshDate, new Date());
        }
    }

    /**
     * 存储上次更新时间
     * @param mContext 上下文
     * @param currentClassName 当前 类名
     */
    public static synchronized void saveLastRefreshDate(
            Context mContext,
            String currentClassName) {
        SharePreferenceUtils.getInstance(mContext).saveString(
                VIEW_LAST_REFRESH_DATE,
                currentClassName,
                CommonDateUtils.getSimpleDateFormatDefault().format(new Date()));
    }
}
