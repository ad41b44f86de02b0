/*
 * Describes one subscription source: id, name, photo, whether it is followed, the initial used for
 * sorting, and the time and title of its latest item. All fields are strings with getters only, so
 * they stay null until assigned by other means.
 */
package com.evtavan.toutiao.subscription.entity;

/**
 * 订阅源, 也作为JSON缓存
 */
public class SubScriptionAuthor {
    private String id;
    private String name;
    private String photo;
    /**
     * "yes" / "no"
     */
    private String followed;
    /**
     * 名称拼音首字母, 用来排序
     */
    private String initial;
    /**
     * Stored as a raw string; nothing here parses or formats it.
     */
    private String lastTime;
    private String lastNews;

    public SubScriptionAuthor() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getFollowed() {
        return followed;
    }

    public String getInitial() {
        return initial;
    }

    public String getLastTime() {
        return lastTime;
    }

    public String getLastNews() {
        return lastNews;
    }
}
