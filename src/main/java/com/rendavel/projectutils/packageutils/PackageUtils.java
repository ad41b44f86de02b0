/*
 * Reads this app's versionName and opens the system installer for an APK file, through one
 * instance bound to the application context.
 */
package com.rendavel.projectutils.packageutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 应用包信息与安装
 */
public class PackageUtils {
    private static PackageUtils packageUtils;
    private Context mContext;

    private PackageUtils(Context context) {
        this.mContext = context;
    }

    public static PackageUtils getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (packageUtils == null || packageUtils.mContext != appContext) {
            packageUtils = new PackageUtils(appContext);
        }
        return packageUtils;
    }

    /**
     * 当前应用的版本名(versionName),取不到时返回""
     */
    public String getMyApplicationVersionName() {
        // Flags 0 asks only for basic package info, which includes versionName.
        try {
            String versionName = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName;
            // versionName may be null when the manifest sets none, so "" stands for both that case
            // and a lookup failure.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 打开系统的安装界面安装下载好的apk
     */
    public void install(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // NEW_TASK is needed because mContext is the application context, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
