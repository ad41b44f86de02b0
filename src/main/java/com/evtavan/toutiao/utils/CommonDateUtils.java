/*
 * Parses a timestamp in the pattern yyyy-MM-dd HH:mm:ss and describes how long ago it was relative
 * to a given moment, in Chinese units from minutes up to years.
 */
package com.evtavan.toutiao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 * 服务端和本地记录的时间格式都是 yyyy-MM-dd HH:mm:ss
 */
public class CommonDateUtils {

    private static final String DATE_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /**
     * Month and year are fixed approximations of 30 and 365 days, so longer spans drift from
     * calendar months and years.
     */
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    /**
     * 默认的时间格式 yyyy-MM-dd HH:mm:ss
     * SimpleDateFormat不是线程安全的,每次返回新的实例
     */
    public static SimpleDateFormat getSimpleDateFormatDefault() {
        return new SimpleDateFormat(DATE_FORMAT_DEFAULT, Locale.getDefault());
    }

    /**
     * 获取“刚刚”，“几分钟前”，“几小时前”，“几天前”，“几个月前”，“几年前”
     *
     * @param time 时间,格式 yyyy-MM-dd HH:mm:ss
     * @param now  当前时间
     * @return 相对于now的时间描述,time无法解析时原样返回
     */
    public static String getDate(String time, Date now) {
        Date date;
        try {
            // A fresh formatter per call; the pattern uses the device default locale.
            date = getSimpleDateFormatDefault().parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable input is returned unchanged instead of a relative phrase.
            return time;
        }
        // A time later than now gives a negative difference, which falls into the first branch and
        // reads as "刚刚".
        long diff = now.getTime() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Integer division truncates: 90 minutes is 5,400,000 ms, which passes the hour check
            // and yields 1 followed by "小时前".
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < MONTH) {
            return diff / DAY + "天前";
        } else if (diff < YEAR) {
            return diff / MONTH + "个月前";
        } else {
            return diff / YEAR + "年前";
        }
    }
}
