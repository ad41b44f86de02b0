/*
 * Holds the hot search terms as a list of strings, null until filled.
 */
package com.evtavan.toutiao.news.entity;

import java.util.List;

/**
 * 热门搜索词
 */
public class SearchHotWord {
    private List<String> word;

    public SearchHotWord() {
    }

    public List<String> getWord() {
        return word;
    }
}
