/*
 * Builds a countdown button for requesting a verification code. startTimer() disables the view and
 * shows the remaining seconds. A Handler runnable then subtracts one second every second until the
 * time runs out, and stopTimer() restores the clickable state and textBefore. The Handler exists
 * only between onCreate() and onDestroy(), so startTimer() must be called inside that window.
 */
package com.evtavan.toutiao.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evtavan.toutiao.R;

/**
 * 倒计时的TextView(获取验证码)
 * 使用前调用onCreate(),界面销毁时调用onDestroy();startTimer()开始倒计时,倒计时期间不可点击
 */
public class TimerTextView extends TextView {

    private static final long INTERVAL = 1000;

    /**
     * 倒计时总时长(毫秒)
     */
    private long lenght = 60 * 1000;
    /**
     * 倒计时期间显示在秒数后面的文字
     */
    private String textAfter = "";
    /**
     * 没有倒计时的时候显示的文字
     */
    private String textBefore = "";
    /**
     * 剩余时间(毫秒)
     */
    private long time;

    private Handler mHandler;

    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick removes a whole second. With a length of 2500 the view shows 2, then 1,
            // then 0, and stops at -500.
            time -= INTERVAL;
            if (time <= 0) {
                stopTimer();
            } else {
                setText(time / 1000 + "秒后" + textAfter);
                // The null check lets a tick that is already queued finish without rescheduling
                // after onDestroy() has cleared the Handler.
                if (mHandler != null) {
                    mHandler.postDelayed(this, INTERVAL);
                }
            }
        }
    };

    public TimerTextView(Context context) {
        super(context);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 创建计时器,与onDestroy()成对调用
     */
    public void onCreate() {
        mHandler = new Handler();
        setEnabled(true);
        setBackgroundResource(R.drawable.timertext_clickable_back);
    }

    /**
     * 释放计时器
     */
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimerRunnable);
            mHandler = null;
        }
    }

    /**
     * 开始倒计时
     */
    public void startTimer() {
        // Removing any pending tick first means a restart does not run two countdowns at once.
        mHandler.removeCallbacks(mTimerRunnable);
        time = lenght;
        setEnabled(false);
        setBackgroundResource(R.drawable.timertext_unclickable_back);
        // The starting value is shown at once, for example "60秒后" plus textAfter, and the first
        // tick is delayed by one interval.
        setText(time / 1000 + "秒后" + textAfter);
        mHandler.postDelayed(mTimerRunnable, INTERVAL);
    }

    private void stopTimer() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimerRunnable);
        }
        setEnabled(true);
        setBackgroundResource(R.drawable.timertext_clickable_back);
        setText(textBefore);
    }

    /**
     * These setters return this so they can be chained. Unlike setTextBefore(), setTextAfter()
     * does not change the current text.
     */
    public TimerTextView setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    public TimerTextView setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        setText(textBefore);
        return this;
    }

    public TimerTextView setLenght(long lenght) {
        this.lenght = lenght;
        return this;
    }
}
