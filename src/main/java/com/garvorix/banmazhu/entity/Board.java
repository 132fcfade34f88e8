/*
 * Holds one board message, all as strings and with no setters, so code holding a Board can only
 * read it.
 */
package com.garvorix.banmazhu.entity;

/**
 * A message on a project's board; photo is a comma-separated list.
 */
public class Board {
    private String id;
    private String userId;
    private String userName;
    private String replyName;
    private String content;
    private String createTime;
    /**
     * Split the value on commas to get individual photo names; a message with one photo has no
     * comma.
     */
    private String photo;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPhoto() {
        return photo;
    }
}
