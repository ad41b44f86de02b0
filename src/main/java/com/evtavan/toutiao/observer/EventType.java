/*
 * Holds the event type strings used by observers, plus a lazily created singleton that reports
 * whether a string is one of the known types.
 */
package com.evtavan.toutiao.observer;

import java.util.HashSet;
import java.util.Set;

/**
 * eventType: 包括登陆状态的观察者,订阅状态的观察者
 *
 */
public class EventType {
    /**
     * 登陆状态改变
     */
    public static final String LOGIN_STATUS_CHANGE = "login_status_change";
    /**
     * 订阅
     */
    public static final String SUBSCRIPTION_SUCC = "subscription_succ";
    public static final String SUBSCRIPTION_FAIL = "subscription_fail";

    /**
     * 取消订阅
     */
    public static final String UNSUBSCRIPTION_SUCC = "unsubscription_succ";
    public static final String UNSUBSCRIPTION_FAIL = "unsubscription_fail";

    /**
     * 悦读word
     */
    public static final String NEWS_WORD_DETAIL_UPDATE_INFO = "news_word_detail_update_info";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private volatile static EventType mEventType;
    /**
     * Static, but filled only by the private constructor, so it is populated once an instance
     * exists. Each constant is added once, and the HashSet ignores duplicates.
     */
    private static final Set<String> eventTypes = new HashSet<>();

    private EventType() {
        eventTypes.add(LOGIN_STATUS_CHANGE);
        eventTypes.add(UNSUBSCRIPTION_SUCC);
        eventTypes.add(UNSUBSCRIPTION_FAIL);
        eventTypes.add(SUBSCRIPTION_SUCC);
        eventTypes.add(SUBSCRIPTION_FAIL);
        eventTypes.add(NEWS_WORD_DETAIL_UPDATE_INFO);
    }

    public static EventType getInstance() {
        if (mEventType == null) {
            mEventType = new EventType();
        }
        return mEventType;
    }

    /**
     * 判断多个存储的事件类型是否包含eventType这个事件类型
     *
     * @param eventType
     */
    public boolean contains(String eventType) {
        return eventTypes.contains(eventType);
    }
}
