/*
 * Category tabs as id/name pairs; getCateTags returns the fixed built-in list.
 */
package com.evtavan.toutiao.news.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻分类标签 (首页的页签)
 * 1024: 首页推荐; 1, 2, 3, 5: 分类新闻; 20: 视频
 */
public class CateTag {
    private int cateTagId;
    private String cateTagName;

    public CateTag(int cateTagId, String cateTagName) {
        this.cateTagId = cateTagId;
        this.cateTagName = cateTagName;
    }

    public int getCateTagId() {
        return cateTagId;
    }

    public String getCateTagName() {
        return cateTagName;
    }

    /**
     * Builds a new list on each call, so a caller may modify its copy. The order here, 1024 first
     * and 20 last, is the order callers receive.
     */
    public static List<CateTag> getCateTags() {
        List<CateTag> cateTags = new ArrayList<>();
        cateTags.add(new CateTag(1024, "推荐"));
        cateTags.add(new CateTag(1, "新车"));
        cateTags.add(new CateTag(2, "导购"));
        cateTags.add(new CateTag(3, "用车"));
        cateTags.add(new CateTag(5, "行业"));
        cateTags.add(new CateTag(20, "视频"));
        return cateTags;
    }
}
