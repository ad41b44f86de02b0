/*
 * Holds one video news item as read-only data: title, image list, link, like and favorite markers,
 * embedded video markup, post time, source, comment count and a list of related items. Only
 * getters are declared, so no method of this class changes a field after construction.
 */
package com.evtavan.toutiao.news.entity;

import java.util.List;

/**
 * 视频新闻
 */
public class VideoNews {
    private String title;
    private List<String> images;
    private String gourl;
    private String liked;
    private String faved;
    private String videoHtml;
    private String postTime;
    private String source;
    private int commentsCount;
    /**
     * 相关视频
     */
    private List<Relate> relate;

    public VideoNews() {
    }

    public String getTitle() {
        return title;
    }

    public List<String> getImages() {
        return images;
    }

    public String getGourl() {
        return gourl;
    }

    public String getLiked() {
        return liked;
    }

    public String getFaved() {
        return faved;
    }

    public String getVideoHtml() {
        return videoHtml;
    }

    public String getPostTime() {
        return postTime;
    }

    public String getSource() {
        return source;
    }

    /**
     * Primitive int, so it reads 0 rather than null when no value was ever assigned.
     */
    public int getCommentsCount() {
        return commentsCount;
    }

    public List<Relate> getRelate() {
        return relate;
    }
}
