/*
 * One news list entry with an id, title, images, hotness, time, source, type, display and open
 * modes, and a link. Identity is the id alone: equals and hashCode use only it, so sets and list
 * removals treat two entries with the same id as one.
 */
package com.evtavan.toutiao.news.entity;

import java.util.List;

/**
 * 列表里的一条新闻
 */
public class Statuses {
    private String id;
    private String title;
    private List<String> images;
    private int hot;
    private String postTime;
    private String source;
    /**
     * hot / head / recommend / ad / default
     */
    private String type;
    /**
     * A / B / C
     */
    private String displayMode;
    /**
     * news / video / image / topic
     */
    private String openMode;
    private String gourl;

    public Statuses() {
    }

    /**
     * Builds a minimal entry with only id and openMode, enough to match entries through equals;
     * all other fields stay null or 0.
     */
    public Statuses(String id, String openMode) {
        this.id = id;
        this.openMode = openMode;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getImages() {
        return images;
    }

    public int getHot() {
        return hot;
    }

    public String getPostTime() {
        return postTime;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public String getDisplayMode() {
        return displayMode;
    }

    public String getOpenMode() {
        return openMode;
    }

    public String getGourl() {
        return gourl;
    }

    /**
     * 同一个id即同一条新闻 (刷新合并时去重)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Statuses statuses = (Statuses) o;
        // The class must match exactly, so an instance of a subclass never equals a Statuses. Two
        // entries whose ids are both null are equal.
        return id == null ? statuses.id == null : id.equals(statuses.id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
