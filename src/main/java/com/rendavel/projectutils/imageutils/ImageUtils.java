/*
 * Static helpers that load a Drawable from a file path, open a blocking HTTP stream for an image
 * URL, and JPEG-encode a Bitmap at quality 100 to a file or a byte array.
 */
package com.rendavel.projectutils.imageutils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.rendavel.projectutils.Constance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具
 */
public class ImageUtils {
    private static final int QUALITY = 100;

    /**
     * 把图片文件读成Drawable,文件不存在或者不能解码时返回null
     */
    public static Drawable filtToDrawable(String filePath) {
        return Drawable.createFromPath(filePath);
    }

    /**
     * 同步获取网络图片的输入流(在调用的线程中执行),使用完由调用者关闭
     */
    public static InputStream getNetImage(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(Constance.TimeInApplication.NET_TIMEOUT);
        connection.setReadTimeout(Constance.TimeInApplication.NET_TIMEOUT);
        connection.setDoInput(true);
        // No status check is made here; for error statuses HttpURLConnection.getInputStream()
        // throws an IOException instead of returning a body.
        return connection.getInputStream();
    }

    /**
     * 把Bitmap保存到文件(JPEG),已有的文件被覆盖
     *
     * @return 压缩写入成功返回true
     */
    public static boolean bitmapToFile(Bitmap bitmap, File file) throws IOException {
        File parent = file.getParentFile();
        // Missing parent folders are created first so that FileOutputStream can open the file.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            // JPEG has no alpha channel, so transparent pixels are not preserved.
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
            return result;
        } finally {
            out.close();
        }
    }

    /**
     * Bitmap转为JPEG的字节数组
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        // ByteArrayOutputStream holds no resource, so it is not closed.
        return out.toByteArray();
    }
}
