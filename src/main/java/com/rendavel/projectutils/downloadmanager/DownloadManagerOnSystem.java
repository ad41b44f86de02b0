/*
 * Queues downloads with the system DownloadManager and keeps one dynamically registered completion
 * receiver, whose callback is replaced on each new download. mLastDownloadID and mDownloading
 * track only the most recent download. An unRegisterReceiver() call made while that download runs
 * is recorded in mUnRegisterWhenDone and carried out by the receiver after it has delivered that
 * download's completion. getDownloadPath() turns a finished download's id into a local file path.
 */
package com.rendavel.projectutils.downloadmanager;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.rendavel.projectutils.R;

/**
 * 使用系统的DownloadManager下载文件,下载完成的广播(ACTION_DOWNLOAD_COMPLETE)
 * 交给startDownloadFile()传入的回调处理
 */
public class DownloadManagerOnSystem {
    private static DownloadManagerOnSystem downloadManagerOnSystem;
    private Context mContext;
    private DownloadManager mDownloadManager;
    /**
     * 最近一次开始的下载的id,没有时为-1
     */
    private long mLastDownloadID = -1L;
    private DownloadCompleteReceiver mReceiver;
    /**
     * 最近一次的下载还没有完成;这时要求注销的接收者等下载完成(回调之后)再注销
     */
    private boolean mDownloading = false;
    private boolean mUnRegisterWhenDone = false;

    /**
     * 下载完成的回调
     */
    public interface DownloadCompleteCallBack {
        /**
         * @param intent 下载完成的广播,下载id在DownloadManager.EXTRA_DOWNLOAD_ID中
         */
        void downloadCompleteCallBak(Context context, Intent intent);
    }

    private DownloadManagerOnSystem(Context context) {
        this.mContext = context;
        this.mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static DownloadManagerOnSystem getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Keyed on the application context, so the receiver is not tied to any single screen.
        if (downloadManagerOnSystem == null || downloadManagerOnSystem.mContext != appContext) {
            downloadManagerOnSystem = new DownloadManagerOnSystem(appContext);
        }
        return downloadManagerOnSystem;
    }

    /**
     * 开始下载,文件保存到应用外部文件目录的Download文件夹中,通知栏标题为应用名
     *
     * @param fileName 保存的文件名
     * @param mimeType 文件类型
     * @param callBack 下载完成时调用
     */
    public void startDownloadFile(String url, String fileName, String mimeType, DownloadCompleteCallBack callBack) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        request.setTitle(mContext.getString(R.string.app_name));
        request.setDescription(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, fileName);
        // Registered before enqueue() so the receiver already exists when the completion broadcast
        // arrives.
        registerReceiver(callBack);
        mLastDownloadID = mDownloadManager.enqueue(request);
        mDownloading = true;
        // A new download clears an unregistration deferred for the previous one, so the receiver
        // stays for this one.
        mUnRegisterWhenDone = false;
    }

    public long getLastDownloadID() {
        return mLastDownloadID;
    }

    /**
     * 已下载完成的文件的本地路径,没有下载完成(或者找不到这个下载)时返回null
     */
    public String getDownloadPath(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = mDownloadManager.query(query);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // Only STATUS_SUCCESSFUL with a local URI yields a path; pending, running, paused
                // or failed downloads give null.
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (status == DownloadManager.STATUS_SUCCESSFUL && localUri != null) {
                    return Uri.parse(localUri).getPath();
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 注销下载完成的广播接收者,没有注册时什么都不做;
     * 下载还没完成时(界面关闭了,下载还在进行)等下载完成、回调之后再注销,安装提示不会丢
     */
    public void unRegisterReceiver() {
        // While the latest download runs, only a flag is set; the receiver calls this method again
        // after that download's completion, when mDownloading is false.
        if (mDownloading) {
            mUnRegisterWhenDone = true;
            return;
        }
        if (mReceiver != null) {
            // Also reached from onReceive() on the deferred path; nulling the field lets the next
            // startDownloadFile() register afresh.
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void registerReceiver(DownloadCompleteCallBack callBack) {
        // Reusing the one receiver avoids a second registration, which would deliver every
        // completion to two receivers.
        if (mReceiver != null) {
            // 已经注册过,只更换回调
            mReceiver.callBack = callBack;
            return;
        }
        mReceiver = new DownloadCompleteReceiver(callBack);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Android 13(API 33)起动态注册非系统广播要声明是否接收其它应用的广播,下载完成广播由下载管理程序发送
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {
        private DownloadCompleteCallBack callBack;

        DownloadCompleteReceiver(DownloadCompleteCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The callback runs for every completion broadcast, including downloads other than the
            // latest; callers compare EXTRA_DOWNLOAD_ID if they care.
            if (callBack != null) {
                callBack.downloadCompleteCallBak(context, intent);
            }
            // Only the latest download's completion ends the pending state and may trigger the
            // deferred unregistration, which happens after the callback has run.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == mLastDownloadID) {
                mDownloading = false;
                if (mUnRegisterWhenDone) {
                    unRegisterReceiver();
                }
            }
        }
    }
}
