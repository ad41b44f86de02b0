/*
 * Holds the parts of a text news item shown outside the page itself: like and favorite markers,
 * comment count, title, images and link. The nested AdEntity carries the same title, images and
 * link plus an open mode for an advertisement. Both classes expose getters only, and every field
 * starts as null or 0.
 */
package com.evtavan.toutiao.news.entity;

import java.util.List;

/**
 * 文字新闻的信息 (网页之外的部分)
 */
public class WordNew {
    /**
     * "yes" = 已点赞
     */
    private String liked;
    /**
     * "yes" = 已收藏
     */
    private String faved;
    /**
     * Primitive int, so a missing count reads as 0 rather than null.
     */
    private int commentsCount;
    private String title;
    private List<String> images;
    private String gourl;

    public WordNew() {
    }

    public String getLiked() {
        return liked;
    }

    public String getFaved() {
        return faved;
    }

    public int getCommentsCount() {
        return commentsCount;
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

    /**
     * 广告
     */
    public static class AdEntity {
        /**
         * Kept as a raw string; nothing in this class interprets its value.
         */
        private String openMode;
        private String gourl;
        private String title;
        private List<String> images;

        public AdEntity() {
        }

        public String getOpenMode() {
            return openMode;
        }

        public String getGourl() {
            return gourl;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getImages() {
            return images;
        }
    }
}
