/*
 * Helps pick a photo from the gallery and turn the returned Uri into a file system path.
 * selectPicture starts a content chooser with a request code that depends on the API level, so the
 * caller's result handler knows which kind of Uri to expect; getPath then resolves that Uri.
 * Document Uris from external storage, downloads and media providers, plain content Uris and file
 * Uris are handled, with content lookups going through getDataColumn, which reads the DATA column
 * of the first matching row. getRandomFileName builds a time-stamped jpg name.
 */
package com.evtavan.toutiao.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 选取照片的工具类
 */
public class PhotoUtil {

    /**
     * 相册返回的Uri可以直接裁剪
     */
    private static final int SELECT_PIC = 0;
    /**
     * 4.4及以上相册返回的是文档Uri,需要先转成文件路径(getPath)再裁剪
     */
    private static final int SELECT_PIC_KITKAT = 1;

    /**
     * 打开相册选择图片,结果在onActivityResult中按请求码0或1处理
     */
    public static void selectPicture(Activity activity) {
        // GET_CONTENT with the openable category limits the chooser to items whose content can be
        // opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 1 on KitKat and later, 0 before, so the result handler can tell whether
        // getPath must handle a document Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.startActivityForResult(intent, SELECT_PIC_KITKAT);
        } else {
            activity.startActivityForResult(intent, SELECT_PIC);
        }
    }

    /**
     * 随机的照片文件名
     */
    public static String getRandomFileName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // Produces a name like IMG_ followed by a 14-digit timestamp, an underscore, a number from
        // 0 to 9999 and .jpg.
        return "IMG_" + format.format(new Date()) + "_" + new Random().nextInt(10000) + ".jpg";
    }

    /**
     * 由Uri得到图片文件的路径,兼容4.4的文档Uri
     */
    public static String getPath(final Context context, final Uri uri) {
        // Document Uris exist only from KitKat on; on older versions only the content and file
        // branches apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // The document id has the form volume:relative path, so split[0] names the volume
                // and split[1] the path under it.
                final String[] split = docId.split(":");
                // Only the primary volume is mapped to a path; any other volume falls through to
                // the final null.
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // Long.valueOf throws NumberFormatException when the downloads document id is not
                // numeric.
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                return getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Media document ids have the form type:row id; the type picks the media table and
                // the id selects the row below.
                final String[] split = docId.split(":");
                final String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Parameterised selection: the row id is bound as an argument rather than
                // concatenated into the query text.
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A non-document content Uri is queried directly for its DATA column.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already carries the path.
            return uri.getPath();
        }
        // Reached for unknown authorities, non-primary volumes and any other scheme.
        return null;
    }

    /**
     * 查询Uri对应的_data列(文件路径)
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        Cursor cursor = null;
        // DATA holds the file path of a media row.
        final String column = MediaStore.MediaColumns.DATA;
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            // Only the first row is read; a null cursor or an empty result leads to the null
            // return below.
            if (cursor != null && cursor.moveToFirst()) {
                // Throws IllegalArgumentException if the provider's result lacks the DATA column.
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            // Runs on every exit, including an exception from the query or the column lookup, so
            // the cursor is always closed once opened.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
