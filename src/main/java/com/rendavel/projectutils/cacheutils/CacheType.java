package com.rendavel.projectutils.cacheutils;

/**
 * 缓存类型,决定缓存文件所在的文件夹
 */
public enum CacheType {
    /**
     * 数据(json字符串)缓存
     */
    DATA
}
