/*
 * Asks the server whether a newer build exists and reacts to the answer. checkUpdate queues a
 * Volley string request with the shared Base, and ResponseListener parses the reply through
 * JsonUtils. For an update value of "yes" or "must" it either posts an UPDATE message carrying a
 * VersionEntity to the caller's Handler or, without a Handler, shows the optional or forced update
 * dialog. Any other answer, a parse failure or a network error posts NOTHING instead. Confirming a
 * dialog starts a system download of the APK and installs it once that download finishes.
 */
package com.evtavan.toutiao.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtavan.toutiao.Constance;
import com.evtavan.toutiao.VersionEntity;
import com.rendavel.projectutils.base.Base;
import com.rendavel.projectutils.downloadmanager.DownloadManagerOnSystem;
import com.rendavel.projectutils.packageutils.PackageUtils;
import com.rendavel.projectutils.toastutils.ToastUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测APP更新等
 */

public class CheckUpdateUtils {
    /**
     * 有更新 安装更新
     */
    public static final int UPDATE = 100000;
    /**
     * 暂无更新 或是 远程访问失败
     */
    public static final int NOTHING = 100001;

    /**
     * Same as the four-argument form with no Handler, so results are shown directly as dialogs or
     * a toast.
     */
    public static void checkUpdate(
            Activity mActivity,
            Base base,
            boolean firstCheck) {
        checkUpdate(mActivity, base, firstCheck, null);
    }


    /**
     * Returns at once, and the reply arrives later on the listeners. firstCheck true marks an
     * automatic check, which stays silent when there is no update; false marks a manual check,
     * which shows a toast. A non-null handler takes over the reporting: it receives UPDATE or
     * NOTHING, and no dialog is shown.
     */
    public static void checkUpdate(
            Activity mActivity,
            Base base,
            boolean firstCheck,
            Handler handler) {
        //获取当前更新状态


        StringRequest request = new StringRequest(
                Constance.URLConstance.SYSTEM_REQUEST.CHECK_UPDATE(mActivity).getUrl(),
                new ResponseListener(firstCheck, mActivity, handler),
                new ErrorListener(handler));
        // The request only runs once Base adds it to its Volley queue; without this line nothing
        // is sent.
        base.volleyAdd(request);
    }

    /**
     * Holds the Activity and Handler through weak references so a pending request does not keep
     * them alive. If the Activity is gone the reply is ignored entirely; if only the Handler is
     * gone, the reply falls back to dialogs and toasts.
     */
    private static class ResponseListener implements Response.Listener<String> {
        private WeakReference<Handler> handlerWeakReference;
        private WeakReference<Activity> mActivityWeakReference;
        private boolean firstCheck;

        public ResponseListener(boolean firstCheck, Activity mActivity, Handler handler) {
            this.handlerWeakReference = new WeakReference<Handler>(handler);
            this.mActivityWeakReference = new WeakReference<Activity>(mActivity);
            this.firstCheck = firstCheck;
        }

        @Override
        public void onResponse(String response) {
            Handler handler = handlerWeakReference.get();
            Activity mActivity = mActivityWeakReference.get();
            if (mActivity != null) {
                try {
                    // getJsonObjectInfo throws JSONException unless the top-level status is
                    // "succ". A failed status therefore lands in the catch below, just like
                    // malformed JSON or a missing update, url or version key.
                    JSONObject jsonObjectInfo = JsonUtils.getJsonObjectInfo(response);
                    String update = jsonObjectInfo.getString("update");
                    // "yes" means an optional update and "must" below means a forced one. Both
                    // send the same UPDATE code, so a Handler tells them apart by the update
                    // string kept in the VersionEntity.
                    if (TextUtils.equals("yes", update)) {
                        //有更新
                        String url = jsonObjectInfo.getString("url");
                        String versionName = jsonObjectInfo.getString("version");
                        VersionEntity versionEntity = new VersionEntity(update, url, versionName);
                        Message message = new Message();
                        message.obj = versionEntity;
                        message.what = UPDATE;
                        if (handler != null) {
                            handler.sendMessage(message);
                        } else {
                            showUpdateDialog(mActivity, url, versionName).show();
                        }
                    } else if (TextUtils.equals("must", update)) {
                        //有更新
                        String url = jsonObjectInfo.getString("url");
                        String versionName = jsonObjectInfo.getString("version");
                        VersionEntity versionEntity = new VersionEntity(update, url, versionName);
                        Message message = new Message();
                        message.obj = versionEntity;
                        message.what = UPDATE;
                        if (handler != null) {
                            handler.sendMessage(message);
                        } else {
                            // Forced path: the dialog can only be left through its confirm button,
                            // which starts the download.
                            showMustUpdateDialog(mActivity, url, versionName).show();
                        }
                    } else {
                        // Any update value other than yes or must, including an empty one, counts
                        // as no update.
                        if (!firstCheck) {
                            //如果是手动检测更新 就弹吐丝提示没有更新
                            ToastUtils.showToast(mActivity, "暂无更新");
                        }
                        //没有更新
                        if (handler != null) {
                            handler.sendEmptyMessage(NOTHING);
                        }
                    }
                } catch (JSONException e) {
                    // With a Handler, a parse failure or non-success status is reported as
                    // NOTHING, the same as "no update". Without one it is only logged, and no
                    // toast appears even on a manual check.
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(NOTHING);
                    }
                }
            }
        }
    }

    /**
     * Network or HTTP failures are never shown to the user here; only a still-live Handler hears
     * about them, as NOTHING.
     */
    private static class ErrorListener implements Response.ErrorListener {
        private WeakReference<Handler> handlerWeakReference;

        public ErrorListener(Handler handler) {
            this.handlerWeakReference = new WeakReference<Handler>(handler);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Handler handler = handlerWeakReference.get();
            if (handler != null) {
                handler.sendEmptyMessage(NOTHING);
            }
        }
    }


    /**
     * 显示强制更新的模态对话框，无法取消
     *
     * @param mActivity
     * @param versionName
     */
    public static Dialog showMustUpdateDialog(
            final Activity mActivity,
            final String url,
            String versionName) {
        // Built with cancelAble false, so the back key and outside taps do not close it. The
        // dialog is returned unshown.
        Dialog dialog = DialogUtil.confirmDialog(
                mActivity,
                "发现了新版本:" + versionName,
                "修复了重要bug",
                "确定", new DialogUtil.ConfirmDialogOnClickListener() {

                    @Override
                    public void onConfirmClick(Dialog lDialog) {
                        lDialog.dismiss();
                        downloadApplication(mActivity, url);
                    }
                },
                false);
        return dialog;
    }

    /**
     * Optional update prompt: it is cancelable, and the cancel button only dismisses it. The
     * dialog is returned unshown, so the caller must call show().
     */
    public static Dialog showUpdateDialog(
            final Activity mActivity,
            final String url,
            String versionName) {
        Dialog dialog = DialogUtil.titleDescDialog(
                mActivity,
                "发现了新版本:" + versionName,
                "增强了程序稳定性",
                "确定",
                "取消",
                new DialogUtil.DialogOnClickListener() {

                    @Override
                    public void onConfirmClick(Dialog lDialog) {
                        lDialog.dismiss();
                        downloadApplication(mActivity, url);
                    }

                    @Override
                    public void onCancelClick(Dialog lDialog) {
                        lDialog.dismiss();
                    }
                },
                true);
        return dialog;
    }

    /**
     * 下载应用
     *
     * @param mContext
     */
    private static void downloadApplication(Context mContext, String url) {
        try {
            // Saves the file as car.apk with the APK MIME type, and the callback runs when the
            // system reports a finished download. An exception thrown while starting the download
            // is caught below and turned into a download-failure toast.
            DownloadManagerOnSystem.getInstance(mContext).startDownloadFile(url, "car.apk", "application/vnd.android.package-archive", new DownloadManagerOnSystem.DownloadCompleteCallBack() {

                @Override
                public void downloadCompleteCallBak(Context context, Intent intent) {
                    // A broadcast without the id extra yields -1. The comparison makes sure only
                    // the download started last is installed, not some other finished download.
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                    if (DownloadManagerOnSystem.getInstance(context).getLastDownloadID() == downloadId) {
                        String downloadFilePath = DownloadManagerOnSystem.getInstance(context).getDownloadPath(DownloadManagerOnSystem.getInstance(context).getLastDownloadID());

                        // No install is attempted when no local path is found for that download.
                        if (!TextUtils.isEmpty(downloadFilePath)) {
                            PackageUtils.getInstance(context).install(downloadFilePath);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(mContext, "下载失败");
        }
    }
}
