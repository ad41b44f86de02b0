/*
 * Registers and removes EventObserver instances and notifies them with an event type.
 */
package com.evtavan.toutiao.observer;

/**
 * 被观察者接口
 */
public interface EventSubjectInterface {

    void registerObserver(EventObserver observer);

    void removeObserver(EventObserver observer);

    void notifyObserver(String eventType);
}
