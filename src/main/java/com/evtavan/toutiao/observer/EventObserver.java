/*
 * Lets observer callbacks be triggered from any thread while onChange always runs on the main
 * thread. dispatchChange wraps the event type in a NotificationRunnable and posts it to a Handler
 * bound to the main Looper.
 */
package com.evtavan.toutiao.observer;

import android.os.Handler;
import android.os.Looper;

/**
 * 观察者包体
 *
 */
public abstract class EventObserver implements EventObserverInterface {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 抽象方法，让所有的子类去实现该方法
     */
    public abstract void onChange(String eventType);


    @Override
    public void dispatchChange(String eventType) {
        // Posting rather than calling onChange directly means the subclass can touch views even
        // when dispatchChange is called from a worker thread.
        mHandler.post(new NotificationRunnable(eventType));
    }

    private final class NotificationRunnable implements Runnable {
        private String mEventType;

        public NotificationRunnable(String eventType) {
            this.mEventType = eventType;
        }

        @Override
        public void run() {
            EventObserver.this.onChange(mEventType);
        }


    }
}
