/*
 * Carries the session id, registration id, user id and optional User returned by the device and
 * account calls.
 */
package com.evtavan.toutiao.user.entity;

/**
 * 设备注册, 重连, 登陆, 绑定, 注册 的返回
 */
public class RegDeviceAndReConnection {
    private String sessionId;
    private String regId;
    /**
     * Primitive int, so it reads 0 when absent rather than null.
     */
    private int userId;
    /**
     * 未登陆的设备为null
     */
    private User user;

    public RegDeviceAndReConnection() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRegId() {
        return regId;
    }

    public int getUserId() {
        return userId;
    }

    public User getUser() {
        return user;
    }
}
