/*
 * Lazily created singleton that forwards an event to EventSubject only when EventType recognises
 * it.
 */
package com.evtavan.toutiao.observer;

/**
 * 发送事件通知
 */
public class Notify {
    private static Notify mNotify;

    private Notify() {
    }

    public synchronized static Notify getInstance() {
        if (mNotify == null) {
            mNotify = new Notify();
        }
        return mNotify;
    }

    /**
     * 只发送EventType里登记的事件
     */
    public void notifyObserver(String eventType) {
        // Unknown event types are dropped silently; no observer sees them.
        if (EventType.getInstance().contains(eventType)) {
            EventSubject.getInstance().notifyObserver(eventType);
        }
    }
}
