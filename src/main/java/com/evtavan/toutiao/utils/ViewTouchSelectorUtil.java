/*
 * Attaches a touch listener that switches a view's background between two color resources: the
 * pressed color on finger down and the normal color on up or cancel.
 */
package com.evtavan.toutiao.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * 控件的触摸效果:按下时换成按下的背景色,抬起或取消时恢复
 */
public class ViewTouchSelectorUtil {

    /**
     * @param view             控件
     * @param normalColorRes   正常的背景色资源
     * @param pressedColorRes  按下的背景色资源
     */
    public static void setViewTouchListener(View view, final int normalColorRes, final int pressedColorRes) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masked action, so pointer-index bits from multi-touch events do not hide DOWN,
                // UP or CANCEL.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // If the view does not consume ACTION_DOWN in its own handling (for
                        // example because it is not clickable), no later UP or CANCEL reaches this
                        // listener and the pressed color stays.
                        v.setBackgroundColor(v.getResources().getColor(pressedColorRes));
                        break;
                    case MotionEvent.ACTION_UP:
                    // CANCEL is handled too, so the color resets when a parent takes over the
                    // gesture, such as a scrolling list.
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(v.getResources().getColor(normalColorRes));
                        break;
                    default:
                        break;
                }
                // 不消费事件,点击事件照常响应
                return false;
            }
        });
    }
}
