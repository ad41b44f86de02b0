/*
 * Shows a LENGTH_SHORT Toast from a string or a string resource id, keeping no reference to it.
 */
package com.rendavel.projectutils.toastutils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具(短时间显示)
 */
public class ToastUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
