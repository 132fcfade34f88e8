package com.garvorix.banmazhu.entity;

/**
 * The newest app version and where to download it.
 */
public class InitAppEntity {
    private String version;
    private String downUrl;

    public String getVersion() {
        return version;
    }

    public String getDownUrl() {
        return downUrl;
    }
}
