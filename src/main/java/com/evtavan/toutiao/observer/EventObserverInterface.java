package com.evtavan.toutiao.observer;

/**
 * 观察者接口
 *
 */
public interface EventObserverInterface {
    /**
     * 观察者更新
     *
     */
    void dispatchChange(String eventType);
}
