/*
 * Carries one audit record as read from the server; every value except auditId is text.
 * Implementing Serializable lets a whole record go into an Intent or Bundle as one extra.
 */
package com.garvorix.banmazhu.entity;

import java.io.Serializable;

/**
 * A fund entry waiting for or past a contract receipt audit. operTime is milliseconds as text.
 */
public class Audit implements Serializable {
    /**
     * The only numeric field. Everything else, money included, is a String and must be parsed
     * before any arithmetic.
     */
    private int auditId;
    private String projectName;
    private String fundTypeName;
    private String fundTypeExplain;
    private String money;
    /**
     * Milliseconds as text must be parsed to a long before it can become a Date, for example
     * "1500000000000" gives 1500000000000L.
     */
    private String operTime;
    private String userName;
    private String auditUserName;
    private String auditStatusExplain;
    private String photo;

    public int getAuditId() {
        return auditId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getFundTypeName() {
        return fundTypeName;
    }

    public String getFundTypeExplain() {
        return fundTypeExplain;
    }

    public String getMoney() {
        return money;
    }

    public String getOperTime() {
        return operTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getAuditUserName() {
        return auditUserName;
    }

    public String getAuditStatusExplain() {
        return auditStatusExplain;
    }

    public String getPhoto() {
        return photo;
    }
}
