/*
 * Holds one comment record read through getters, or, through the boolean constructor, a header row
 * in a comment list marked as newest or hot. setLiked is the only setter. NewsInfoEntity carries
 * the news item a comment belongs to.
 */
package com.evtavan.toutiao.news.entity;

/**
 * 一条评论; 也用作列表里"热门评论"/"最新评论"的标题行
 */
public class NewsComment {
    private String id;
    private String newsId;
    private String username;
    private String userphoto;
    private String post;
    private String add_time;
    private String likeCount;
    /**
     * "yes" = 已点赞
     */
    private String liked;
    /**
     * 回复的评论id, "0" = 不是回复
     */
    private String replyId;
    private String replyUsername;
    private String replyPost;
    private NewsInfoEntity newsInfo;
    /**
     * 标题行标记, 服务端不发送
     */
    private boolean newestComment;
    private boolean hotComment;

    /**
     * Leaves both header flags false, so a record built this way is an ordinary comment.
     */
    public NewsComment() {
    }

    /**
     * Header rows set only the flags, and every other field, including id and post, stays null.
     * Code that renders rows must check the flags before reading comment fields.
     */
    public NewsComment(boolean newestComment, boolean hotComment) {
        this.newestComment = newestComment;
        this.hotComment = hotComment;
    }

    public boolean isNewestComment() {
        return newestComment;
    }

    public boolean isHotComment() {
        return hotComment;
    }

    public String getId() {
        return id;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getUsername() {
        return username;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public String getPost() {
        return post;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getLiked() {
        return liked;
    }

    /**
     * The only setter, so the like flag can be changed in place without rebuilding the comment.
     */
    public void setLiked(String liked) {
        this.liked = liked;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getReplyUsername() {
        return replyUsername;
    }

    public String getReplyPost() {
        return replyPost;
    }

    public NewsInfoEntity getNewsInfo() {
        return newsInfo;
    }

    /**
     * 评论所属的新闻
     */
    public static class NewsInfoEntity {
        /**
         * The id is numeric here, while NewsComment.newsId is a string.
         */
        private int id;
        private String title;
        private String openMode;

        public NewsInfoEntity() {
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getOpenMode() {
            return openMode;
        }
    }
}
