/*
 * Holds one page of a subscription source's news: a since id, an update count, the list of
 * Statuses items and a nested SourceEntity with the source's name, photo and introduction. Every
 * field is exposed through getters only.
 */
package com.evtavan.toutiao.subscription.entity;

import com.evtavan.toutiao.news.entity.Statuses;

import java.util.List;

/**
 * 订阅源的新闻列表
 */
public class SubscriptionSourceNewsList {
    /**
     * Kept as an opaque string; this class never compares or parses it.
     */
    private String sinceId;
    /**
     * Primitive int, so it reads 0 when no count was assigned.
     */
    private int updateCount;
    private List<Statuses> statuses;
    private SourceEntity source;

    public SubscriptionSourceNewsList() {
    }

    public String getSinceId() {
        return sinceId;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public List<Statuses> getStatuses() {
        return statuses;
    }

    public SourceEntity getSource() {
        return source;
    }

    /**
     * 订阅源信息
     */
    public static class SourceEntity {
        private String name;
        private String photo;
        private String intro;

        public SourceEntity() {
        }

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }

        public String getIntro() {
            return intro;
        }
    }
}
