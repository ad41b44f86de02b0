/*
 * Stores JSON strings as UTF-8 files in a data folder under the app cache directory and judges
 * their freshness by each file's last-modified time, hands out an image folder path, and measures
 * or empties both cache roots. getInstance() keeps one instance bound to the application context.
 * Saving rewrites a file and so resets its age; reading either ignores age or first runs the same
 * freshness check.
 */
package com.rendavel.projectutils.cacheutils;

import android.content.Context;

import com.rendavel.projectutils.Constance;
import com.rendavel.projectutils.fileutils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 缓存工具:
 * 数据缓存(json字符串)放在应用缓存目录的data文件夹中,超过CACHE_FAIL_TIME视为过期;
 * 图片缓存放在外部缓存目录(没有时用应用缓存目录)的image文件夹中;
 * 缓存大小与清理都针对应用的这两个缓存目录
 */
public class CacheUtils {
    private static final String DATA_CACHE_FOLDER_NAME = "data";
    private static final String IMAGE_CACHE_FOLDER_NAME = "image";
    private static final String CHARSET = "UTF-8";

    private static CacheUtils cacheUtils;
    private Context mContext;

    private CacheUtils(Context context) {
        this.mContext = context;
    }

    public static CacheUtils getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by identity: a new Application instance gives a new context, so the cached
        // instance is rebuilt around it.
        if (cacheUtils == null || cacheUtils.mContext != appContext) {
            cacheUtils = new CacheUtils(appContext);
        }
        return cacheUtils;
    }

    private File getCacheFolder(CacheType type) {
        // DATA is the only type; default also falls through to the data folder.
        switch (type) {
            case DATA:
            default:
                return new File(mContext.getCacheDir(), DATA_CACHE_FOLDER_NAME);
        }
    }

    /**
     * 缓存文件存在并且没有过期(最后修改时间距今小于CACHE_FAIL_TIME)时返回true
     */
    public boolean checkCacheExistsAndFailTime(String fileName, CacheType type) {
        File file = new File(getCacheFolder(type), fileName);
        if (!file.exists()) {
            return false;
        }
        // The test is strict, so a file exactly CACHE_FAIL_TIME old already counts as expired.
        return System.currentTimeMillis() - file.lastModified() < Constance.TimeInApplication.CACHE_FAIL_TIME;
    }

    /**
     * 把字符串(UTF-8)写入数据缓存文件,已有的文件被覆盖
     */
    public void saveStringCacheToDataCacheFolder(String content, String fileName) throws IOException {
        File folder = getCacheFolder(CacheType.DATA);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // FileOutputStream truncates an existing file, and the new write resets lastModified,
        // restarting the expiry clock.
        OutputStream out = new FileOutputStream(new File(folder, fileName));
        try {
            out.write(content.getBytes(CHARSET));
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 读取数据缓存文件的内容(UTF-8)
     *
     * @param isIgnoreFailTime true:不管是否过期都读取;false:已过期的缓存按不存在处理
     * @throws IOException 文件不存在、不可读,或者(isIgnoreFailTime为false时)已过期
     */
    public String getStringCacheToDataCacheFolder(String fileName, boolean isIgnoreFailTime) throws IOException {
        File file = new File(getCacheFolder(CacheType.DATA), fileName);
        // When age is ignored, a missing file still fails, with FileNotFoundException from the
        // stream below.
        if (!isIgnoreFailTime && !checkCacheExistsAndFailTime(fileName, CacheType.DATA)) {
            throw new IOException("cache file out of date: " + file);
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoded only after all bytes are collected, so a multi-byte UTF-8 character split
            // across two 4096-byte reads stays whole.
            return new String(out.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }

    /**
     * 图片缓存文件夹的路径,以文件分隔符结尾。
     * 优先使用外部缓存目录(拍照等其它应用也要写入),没有时使用应用缓存目录
     */
    public String getImageCachePath() {
        File root = mContext.getExternalCacheDir();
        if (root == null) {
            root = mContext.getCacheDir();
        }
        File folder = new File(root, IMAGE_CACHE_FOLDER_NAME);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The trailing separator lets callers append a file name directly.
        return folder.getAbsolutePath() + File.separator;
    }

    /**
     * 应用缓存目录与外部缓存目录的总大小,格式化后的字符串(如 "1.25MB")
     */
    public String getCacheSize() {
        long size = getFolderSize(mContext.getCacheDir());
        // getExternalCacheDir() can be null, which getFolderSize() counts as 0; the image folder
        // lies under one of these two roots, so it is included.
        size += getFolderSize(mContext.getExternalCacheDir());
        return formatSize(size);
    }

    /**
     * 清空应用缓存目录与外部缓存目录中的所有内容
     */
    public void clearAllCache() {
        // Only the contents go and the two root folders remain; the data and image folders are
        // removed with them.
        deleteFolderContent(mContext.getCacheDir());
        deleteFolderContent(mContext.getExternalCacheDir());
    }

    /**
     * Sums file lengths recursively; a null or missing path counts 0, and a folder that cannot be
     * listed adds nothing.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteFolderContent(File folder) {
        if (folder == null || !folder.isDirectory()) {
            return;
        }
        File[] files = folder.listFiles();
        if (files != null) {
            // The results of deleteDir() are ignored, so a file that cannot be deleted does not
            // stop the others.
            for (File child : files) {
                FileUtils.deleteDir(child);
            }
        }
    }

    /**
     * Picks the largest unit that keeps the value at least 1, with two decimals and Locale.US for
     * a '.' separator: 500 gives "500B", 1536 gives 1536/1024 = 1.5, shown as "1.50KB", and
     * 1048576 gives "1.00MB".
     */
    private static String formatSize(long size) {
        double kb = size / 1024.0;
        if (kb < 1) {
            return size + "B";
        }
        double mb = kb / 1024.0;
        if (mb < 1) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double gb = mb / 1024.0;
        if (gb < 1) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", gb);
    }
}
