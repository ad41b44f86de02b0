/*
 * Keeps one process-wide list of observers and hands each event type string to every registered
 * observer in registration order. Registration, removal and the copy taken before dispatch all
 * lock the list itself, while the observer callbacks run outside that lock.
 */
package com.evtavan.toutiao.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * 被观察者: 把事件交给每个注册的观察者
 */
public class EventSubject implements EventSubjectInterface {
    /**
     * Created lazily on the first getInstance call; the synchronized static method keeps two
     * threads from each creating one.
     */
    private static EventSubject mEventSubject;
    private final List<EventObserver> mEventObservers = new ArrayList<>();

    private EventSubject() {
    }

    public synchronized static EventSubject getInstance() {
        if (mEventSubject == null) {
            mEventSubject = new EventSubject();
        }
        return mEventSubject;
    }

    @Override
    public void registerObserver(EventObserver observer) {
        synchronized (mEventObservers) {
            // Null and already-registered observers are ignored, so each observer is called at
            // most once per event.
            if (observer != null && !mEventObservers.contains(observer)) {
                mEventObservers.add(observer);
            }
        }
    }

    @Override
    public void removeObserver(EventObserver observer) {
        synchronized (mEventObservers) {
            mEventObservers.remove(observer);
        }
    }

    @Override
    public void notifyObserver(String eventType) {
        List<EventObserver> observers;
        synchronized (mEventObservers) {
            // Dispatch works on a copy taken under the lock, so an observer may register or remove
            // observers from inside its callback without disturbing the loop, and callbacks never
            // hold the lock.
            observers = new ArrayList<>(mEventObservers);
        }
        for (EventObserver observer : observers) {
            observer.dispatchChange(eventType);
        }
    }
}
