/*
 * Holds one page of news items with its paging state.
 */
package com.evtavan.toutiao.news.entity;

import java.util.List;

/**
 * 新闻列表 (首页, 分类, 搜索, 我的收藏), 也作为JSON缓存
 */
public class NewsListData {
    private List<Statuses> statuses;
    /**
     * 更早一页的游标
     */
    private String sinceId;
    /**
     * 已显示的最新id
     */
    private String maxId;
    /**
     * 本页条数, 0 = 没有更多
     */
    private int updateCount;
    /**
     * "yes": 刷新时替换整个列表
     */
    private String refresh;

    public NewsListData() {
    }

    public List<Statuses> getStatuses() {
        return statuses;
    }

    /**
     * The only setter; it lets a caller replace the item list while the cursor, count and refresh
     * fields keep their loaded values.
     */
    public void setStatuses(List<Statuses> statuses) {
        this.statuses = statuses;
    }

    public String getSinceId() {
        return sinceId;
    }

    public String getMaxId() {
        return maxId;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public String getRefresh() {
        return refresh;
    }
}
