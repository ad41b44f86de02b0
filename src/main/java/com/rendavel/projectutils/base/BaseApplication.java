/*
 * Holds the application context in a static field and lazily builds one Volley RequestQueue, which
 * BaseActivity and BaseFragment both reach through getRequestQueue().
 */
package com.rendavel.projectutils.base;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 基础Application:保存全局的ApplicationContext,并持有整个应用共享的Volley请求队列
 */
public class BaseApplication extends Application {
    /**
     * 全局的ApplicationContext,在onCreate()中赋值
     */
    public static Context mContext;

    private static RequestQueue sRequestQueue;
    private static Context sRequestQueueContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays null until onCreate() has run, so static readers before that see null.
        mContext = getApplicationContext();
    }

    /**
     * 整个应用共享的一个Volley请求队列,第一次使用时用ApplicationContext创建。
     * ApplicationContext变了(新的Application实例)时旧队列停止,重新创建。
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // Any Activity or Fragment context maps to its application context, so all callers in one
        // process share the same queue.
        Context appContext = context.getApplicationContext();
        if (sRequestQueue == null || sRequestQueueContext != appContext) {
            if (sRequestQueue != null) {
                // Stopping halts the old queue's dispatchers, so requests still waiting in it are
                // not processed.
                sRequestQueue.stop();
            }
            sRequestQueue = Volley.newRequestQueue(appContext);
            sRequestQueueContext = appContext;
        }
        return sRequestQueue;
    }
}
