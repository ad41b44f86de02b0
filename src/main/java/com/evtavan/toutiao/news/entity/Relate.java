/*
 * Related-video item with an id, title, image URLs, open mode and link; the grid adapter shows its
 * title and the first entry of images.
 */
package com.evtavan.toutiao.news.entity;

import java.util.List;

/**
 * 相关视频
 */
public class Relate {
    private int id;
    private String title;
    private List<String> images;
    private String openMode;
    private String gourl;

    public Relate() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getImages() {
        return images;
    }

    public String getOpenMode() {
        return openMode;
    }

    public String getGourl() {
        return gourl;
    }
}
