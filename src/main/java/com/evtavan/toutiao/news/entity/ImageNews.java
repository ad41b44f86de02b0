/*
 * Data for a photo news item: image URLs, text, the comment count, and the faved and liked flags,
 * all held as strings.
 */
package com.evtavan.toutiao.news.entity;

import java.util.List;

/**
 * 图片新闻
 */
public class ImageNews {
    private List<String> images;
    private String title;
    private String summary;
    private String commentsCount;
    private String faved;
    private String liked;
    private String gourl;

    /**
     * The class has only this no-arg constructor and getters, so every field stays null unless it
     * is set by something outside this class.
     */
    public ImageNews() {
    }

    public List<String> getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getCommentsCount() {
        return commentsCount;
    }

    public String getFaved() {
        return faved;
    }

    public String getLiked() {
        return liked;
    }

    public String getGourl() {
        return gourl;
    }
}
