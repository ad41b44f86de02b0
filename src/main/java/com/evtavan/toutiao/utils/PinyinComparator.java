package com.evtavan.toutiao.utils;

import com.evtavan.toutiao.subscription.entity.SubScriptionAuthor;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SubScriptionAuthor> {

    @Override
    public int compare(SubScriptionAuthor o1, SubScriptionAuthor o2) {
        // "@" sorts before everything and "#" after everything. Other initials compare as plain
        // strings, and equal initials are equal.
        if (o1.getInitial().equals(o2.getInitial())) {
            return 0;
        } else if (o1.getInitial().equals("@")
                || o2.getInitial().equals("#")) {
            return -1;
        } else if (o1.getInitial().equals("#")
                || o2.getInitial().equals("@")) {
            return 1;
        } else {
            return o1.getInitial().compareTo(o2.getInitial());
        }
    }

}
