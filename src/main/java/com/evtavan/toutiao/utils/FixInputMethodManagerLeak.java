/*
 * Clears three view references held inside the system InputMethodManager, so that a finished
 * screen's views are no longer reachable from it. It reads the private fields by reflection, makes
 * them accessible and sets each one that is non-null to null.
 */
package com.evtavan.toutiao.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class FixInputMethodManagerLeak {
    /**
     * 修复InputMethodManager 引起的内存泄露
     */

    public static void fixInputMethodManagerLeak(Context context) {
        // A null context does nothing.
        if (context == null) {
            return;
        }

        try {

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // All three lookups run before anything is cleared, so if any field is missing on
                // this platform version, none of them is cleared. The exception is caught below
                // and only logged.
                Field f_mCurRootView = imm.getClass().getDeclaredField("mCurRootView");
                Field f_mServedView = imm.getClass().getDeclaredField("mServedView");
                Field f_mNextServedView = imm.getClass().getDeclaredField("mNextServedView");
                if (!f_mCurRootView.isAccessible()) {
                    f_mCurRootView.setAccessible(true);
                }
                if (f_mCurRootView.get(imm) != null) {
                    f_mCurRootView.set(imm, null);
                }

                if (!f_mServedView.isAccessible()) {
                    f_mServedView.setAccessible(true);
                }
                if (f_mServedView.get(imm) != null) {
                    f_mServedView.set(imm, null);
                }

                if (!f_mNextServedView.isAccessible()) {
                    f_mNextServedView.setAccessible(true);
                }
                if (f_mNextServedView.get(imm) != null) {
                    f_mNextServedView.set(imm, null);
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
