/*
 * Wraps the author list that the follow-list response and its JSON cache are parsed into.
 */
package com.evtavan.toutiao.subscription.entity;

import java.util.List;

public class SubscriptionAuthorList {
    private List<SubScriptionAuthor> sourceList;

    public List<SubScriptionAuthor> getSourceList() {
        return sourceList;
    }

    public void setSourceList(List<SubScriptionAuthor> followList) {
        this.sourceList = followList;
    }
}
