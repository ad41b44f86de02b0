/*
 * Keeps the state of a rotating set of cached loading images in one shared-preference group. It
 * also manages the folder that holds their files and the time of the last request for them. A
 * caller saves the image names by index and the count of cached images. Each call to
 * getCurrentShowLoadingDrawableImageName then returns the name at the stored position and moves
 * the position on by one, wrapping to 0. The saved request time lets hasTodayRequest tell whether
 * a request was already made on the current calendar day, and clearInfo wipes the whole group.
 */
package com.evtavan.toutiao.utils;

import android.content.Context;

import com.rendavel.projectutils.cacheutils.CacheUtils;
import com.rendavel.projectutils.fileutils.SharePreferenceUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class LoadingDrawableUtils {
    private static final String LOADING_AD_IMAGE_FORDER_NAME = "ad_image";
    private static final String CACHE_LOADING_DRAWABLE_FLAG = "CACHE_LOADING_DRAWABLE_FLAG";

    public static boolean hasLoadingDrawableCache(Context mContext) {
        return SharePreferenceUtils.getInstance(mContext).getBoolean(CACHE_LOADING_DRAWABLE_FLAG, "hasCache");
    }

    public static void saveLoadingDrawableCacheFlag(Context mContext) {
        SharePreferenceUtils.getInstance(mContext).saveBoolean(CACHE_LOADING_DRAWABLE_FLAG, "hasCache", true);
    }

    /**
     * Reads the position first and stores the next one before looking up the name, so the returned
     * name is for the position read, not the advanced one. With 3 cached images, successive calls
     * return the names stored under keys 0, 1, 2, then 0 again.
     */
    public static String getCurrentShowLoadingDrawableImageName(Context mContext) {
        int currentShowLoadingDrawablePosition = getCurrentShowLoadingDrawablePosition(mContext);
        saveCurrentShowLoadingDrawablePosition(mContext, currentShowLoadingDrawablePosition);
        return SharePreferenceUtils.getInstance(mContext).getString(CACHE_LOADING_DRAWABLE_FLAG,
                String.valueOf(currentShowLoadingDrawablePosition));
    }

    public static int getCurrentShowLoadingDrawablePosition(Context mContext) {
        int showPosition = SharePreferenceUtils.getInstance(mContext).getInt(CACHE_LOADING_DRAWABLE_FLAG, "showPosition");
        // -1 is treated as nothing stored yet, so the rotation starts at 0.
        if (showPosition == -1)
            showPosition = 0;
        return showPosition;
    }

    public static int getLoadingDrawableCacheCount(Context mContext) {
        int count = SharePreferenceUtils.getInstance(mContext).getInt(CACHE_LOADING_DRAWABLE_FLAG, "cacheCount");
        // -1 is treated as nothing stored, giving a count of 0.
        if (count == -1)
            count = 0;
        return count;
    }

    public static void saveCurrentShowLoadingDrawablePosition(Context mContext, int showPosition) {
        int result = 0;
        // Advances within 0..count-1 and wraps: with count 3, 0 becomes 1, 1 becomes 2 and 2
        // becomes 0. With a count of 0 or 1 the test fails and 0 is saved every time.
        if (showPosition < getLoadingDrawableCacheCount(mContext) - 1) {
            result = showPosition + 1;
        }
        SharePreferenceUtils.getInstance(mContext).saveInt(CACHE_LOADING_DRAWABLE_FLAG,
                "showPosition", result);
    }

    public static void saveLoadingDrawableNameCache(Context mContext, int key) {
        // The index is stored as both key and value, so index 2 saves "2" under "2"; the index
        // itself is the name that getCurrentShowLoadingDrawableImageName later reads back.
        SharePreferenceUtils.getInstance(mContext).saveString(CACHE_LOADING_DRAWABLE_FLAG,
                String.valueOf(key), String.valueOf(key));
    }

    public static void saveSuccessLoadingDrawableCacheCount(Context mContext, int count) {
        SharePreferenceUtils.getInstance(mContext).saveInt(CACHE_LOADING_DRAWABLE_FLAG, "cacheCount", count);

    }

    public static File getSaveLoadingDrawableCacheForderPath(Context mContext) {
        // The folder name is appended straight to the cache path with no separator in between, so
        // that path has to end with one.
        String path = CacheUtils.getInstance(mContext).getImageCachePath() + LOADING_AD_IMAGE_FORDER_NAME + File.separator;
        File file = new File(path);
        // Creates the folder when absent; the File is returned whether or not creation succeeded.
        if (!file.exists())

            file.mkdirs();
        return file;
    }

    public static File getSaveLoadingDrawableCacheFilePath(Context mContext, String fileName) {
        return new File(getSaveLoadingDrawableCacheForderPath(mContext), fileName);
    }

    public static void saveRequestDate(Context mContext) {
        SharePreferenceUtils.getInstance(mContext).saveLong(CACHE_LOADING_DRAWABLE_FLAG,
                "requestDate", System.currentTimeMillis());

    }

    public static long getRequestDate(Context mContext) {
        return SharePreferenceUtils.getInstance(mContext).getLong(CACHE_LOADING_DRAWABLE_FLAG,
                "requestDate");
    }

    public static boolean hasTodayRequest(Context mContext) {
        Calendar nowCa = Calendar.getInstance();
        int nowYear = nowCa.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1.
        int nowMonth = nowCa.get(Calendar.MONTH) + 1;
        int nowDay = nowCa.get(Calendar.DATE);
        // yyyyMMdd as a number so dates compare in order
        int nowResult = nowYear * 10000 + nowMonth * 100 + nowDay;

        Calendar lastModifiedCa = Calendar.getInstance();
        // The saved milliseconds are read in the same default time zone as now, so both sides are
        // compared as local calendar days.
        lastModifiedCa.setTime(new Date(getRequestDate(mContext)));
        int lastModifiedYear = lastModifiedCa.get(Calendar.YEAR);
        int lastModifiedMonth = lastModifiedCa.get(Calendar.MONTH) + 1;
        int lastModifiedDay = lastModifiedCa.get(Calendar.DATE);
        int lastModifiedResult = lastModifiedYear * 10000 + lastModifiedMonth * 100 + lastModifiedDay;

        // True when the saved day is today or later; a request saved on the previous day gives a
        // smaller yyyyMMdd number and returns false.
        return nowResult <= lastModifiedResult;
    }

    public static void clearInfo(Context mContext) {
        // Removes every key in the group: the cache flag, count, position, image names and request
        // time.
        SharePreferenceUtils.getInstance(mContext).clear(CACHE_LOADING_DRAWABLE_FLAG);
    }
}
