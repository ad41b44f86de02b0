/*
 * Installs itself as the process-wide default uncaught-exception handler and saves the handler it
 * replaced. When a thread dies, it logs the exception and shows a Toast from a separate Looper
 * thread. It then waits two seconds and passes the exception on to the saved handler.
 */
package com.rendavel.projectutils;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * 全局未捕获异常处理:记录异常,提示用户(application_crash_alter_text),
 * 然后交给系统原来的处理器(由它结束进程)
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /**
     * 留给提示显示的时间(ms)
     */
    private static final long SHOW_ALTER_TIME = 2000;

    private static CrashHandler crashHandler;
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler(Context context) {
        this.mContext = context;
    }

    public static CrashHandler getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Holds the application context, and builds a new instance only when that context differs.
        if (crashHandler == null || crashHandler.mContext != appContext) {
            crashHandler = new CrashHandler(appContext);
        }
        return crashHandler;
    }

    /**
     * 设置为默认的未捕获异常处理器,并保存原来的处理器
     */
    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // If a CrashHandler is already installed, its saved handler is reused, so calling init()
        // again never makes the chain point back at a CrashHandler.
        if (!(current instanceof CrashHandler)) {
            mDefaultHandler = current;
        } else {
            mDefaultHandler = ((CrashHandler) current).mDefaultHandler;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaughtException in " + thread.getName(), ex);
        showAlter();
        try {
            // Blocks the failing thread so the Toast has time to appear before the saved handler
            // runs.
            Thread.sleep(SHOW_ALTER_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // With no saved handler, this method simply returns after the pause.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 出错的线程(可能是主线程)已经不能显示Toast,在新线程中准备Looper来显示
     */
    private void showAlter() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    Toast.makeText(mContext, R.string.application_crash_alter_text, Toast.LENGTH_LONG).show();
                    // loop() does not return, so the thread keeps the Toast's queue alive. Being a
                    // daemon thread, it does not hold the process open.
                    Looper.loop();
                } catch (Exception e) {
                    // 提示失败时不能再交给本处理器,否则会不停地新建线程
                    Log.e(TAG, "show crash alter failed", e);
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }
}
