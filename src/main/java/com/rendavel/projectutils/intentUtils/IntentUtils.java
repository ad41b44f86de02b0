/*
 * Starts an Activity of a given class from any Context, optionally letting a callback fill in
 * extras or flags on the Intent first.
 */
package com.rendavel.projectutils.intentUtils;

import android.content.Context;
import android.content.Intent;

/**
 * 界面跳转工具
 */
public class IntentUtils {

    /**
     * 给跳转的Intent设置参数
     */
    public interface GetArgment {
        void getArgment(Intent intent);
    }

    public static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    /**
     * 先由getArgment给Intent设置参数,再启动界面
     */
    public static void startActivityCarryArgments(Context context, Class<?> cls, GetArgment getArgment) {
        Intent intent = new Intent(context, cls);
        // The callback edits the same Intent before startActivity(), so anything it sets travels
        // with the launch.
        getArgment.getArgment(intent);
        context.startActivity(intent);
    }
}
