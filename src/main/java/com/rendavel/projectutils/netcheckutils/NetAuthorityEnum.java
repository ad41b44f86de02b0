package com.rendavel.projectutils.netcheckutils;

/**
 * 当前网络状态
 */
public enum NetAuthorityEnum {
    /**
     * 无网络
     */
    NoneConnect,
    /**
     * wifi
     */
    WifiConnect,
    /**
     * 2G移动网络
     */
    Net2GComnect,
    /**
     * 3G及以上的移动网络
     */
    Net3GComnect
}
