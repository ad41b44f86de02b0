/*
 * Holds one page of comments: hot and latest lists for a news item, or the user's own comments,
 * with a cursor and a count for paging.
 */
package com.evtavan.toutiao.news.entity;

import java.util.List;

/**
 * 评论列表 (新闻评论, 我的评论)
 */
public class NewsCommentList {
    /**
     * Same name as the sinceId parameter of the NEXT_PAGE request builders.
     */
    private String sinceId;
    private int updateCount;
    private List<NewsComment> commentHotList;
    private List<NewsComment> commentList;
    private List<NewsComment> myCommentList;

    public NewsCommentList() {
    }

    public String getSinceId() {
        return sinceId;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public List<NewsComment> getCommentHotList() {
        return commentHotList;
    }

    public List<NewsComment> getCommentList() {
        return commentList;
    }

    public List<NewsComment> getMyCommentList() {
        return myCommentList;
    }
}
