/*
 * Holds a user profile as read-only strings: identity, display name, photo, description, location
 * parts, platform, access token, counters and login and creation times. Getter names copy the
 * underscored field names, so the accessor for open_id is getOpen_id. Each getter returns its
 * field unchanged.
 */
package com.evtavan.toutiao.user.entity;

/**
 * 用户信息
 */
public class User {
    private String gender;
    private String city;
    private String open_id;
    private String last_login;
    /**
     * Counters are held as strings, so a caller that needs a number must parse them and handle
     * null or non-numeric values itself.
     */
    private String custom_count;
    private String description;
    private String photo;
    private String platform;
    private String access_token;
    /**
     * Also a string; no numeric conversion happens in this class.
     */
    private String alert_count;
    private String province;
    private String name;
    private String location;
    private String id;
    private String add_time;

    public User() {
    }

    public String getGender() {
        return gender;
    }

    public String getCity() {
        return city;
    }

    public String getOpen_id() {
        return open_id;
    }

    public String getLast_login() {
        return last_login;
    }

    public String getCustom_count() {
        return custom_count;
    }

    public String getDescription() {
        return description;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getAlert_count() {
        return alert_count;
    }

    public String getProvince() {
        return province;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getId() {
        return id;
    }

    public String getAdd_time() {
        return add_time;
    }
}
