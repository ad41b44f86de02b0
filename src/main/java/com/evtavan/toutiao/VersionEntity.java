/*
 * Immutable result of an update check: the constructor sets the update flag, a url and a version
 * name, and these are exposed only through getters.
 */
package com.evtavan.toutiao;

/**
 * 检查更新的结果
 */
public class VersionEntity {
    /**
     * "yes" / "must"
     */
    private String update;
    private String url;
    private String versionName;

    public VersionEntity(String update, String url, String versionName) {
        this.update = update;
        this.url = url;
        this.versionName = versionName;
    }

    public String getUpdate() {
        return update;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionName() {
        return versionName;
    }
}
