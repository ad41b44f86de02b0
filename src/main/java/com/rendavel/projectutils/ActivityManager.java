/*
 * Keeps a static, synchronized list of open activities, which are added and removed by the caller.
 * It can finish every listed activity, or only those whose simple class name starts with
 * "Register".
 */
package com.rendavel.projectutils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 记录当前打开的Activity(BaseActivity在onCreate()中加入,onDestroy()中移除),
 * 用于一次关闭所有界面或者关闭注册相关的界面
 */
public class ActivityManager {
    private static final List<Activity> activityList = new LinkedList<Activity>();

    /**
     * 注册界面的类名都以它开头(RegisterActivity、RegisterInfoActivity)
     */
    private static final String REG_ACTIVITY_NAME_PREFIX = "Register";

    public static synchronized void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有打开的Activity
     */
    public static synchronized void closeAllActivity() {
        // Works from a copy and clears the list first, so the loop is not disturbed if finish()
        // leads to removeActivity() changing the list.
        List<Activity> activities = new ArrayList<Activity>(activityList);
        activityList.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭所有注册界面(注册完成后调用)
     */
    public static synchronized void closeRegActivity() {
        List<Activity> activities = new ArrayList<Activity>(activityList);
        for (Activity activity : activities) {
            // Matches by prefix, so any activity class whose simple name starts with "Register" is
            // closed, and the others stay in the list.
            if (activity.getClass().getSimpleName().startsWith(REG_ACTIVITY_NAME_PREFIX)) {
                activityList.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }
}
