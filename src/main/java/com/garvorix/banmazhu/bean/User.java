/*
 * Holds the user fields read from server answers and kept by UserCache, including the
 * organizations the user belongs to. Only organizationId, name, isMaster and isAdmin have setters.
 * MainActivity uses them to copy the chosen organization's name and roles into the user before
 * caching it again. After a company switch, name, isMaster and isAdmin therefore hold that
 * organization's values.
 */
package com.garvorix.banmazhu.bean;

import java.util.List;

/**
 * The logged-in user as the server sends it and UserCache keeps it; also an organization row of
 * the organization list, and the start-ad, push-setting and VIP answers.
 * Flags are the strings "true"/"false".
 */
public class User {
    private String userId;
    /**
     * Id of the organization the user works in now. MainActivity compares it with each
     * Organization's organizationId to find the current company.
     */
    private String organizationId;
    private String name;
    private String isMaster;
    private String isAdmin;
    /**
     * May be null; MainActivity checks for null before walking it.
     */
    private List<Organization> organizations;
    private String photo;
    private String valid;
    private String validTime;
    private String socket;
    private String vipInfo;

    public String getUserId() {
        return userId;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(String isMaster) {
        this.isMaster = isMaster;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public List<Organization> getOrganizations() {
        return organizations;
    }

    public String getPhoto() {
        return photo;
    }

    public String getValid() {
        return valid;
    }

    public String getValidTime() {
        return validTime;
    }

    public String getSocket() {
        return socket;
    }

    public String getVipInfo() {
        return vipInfo;
    }

    /**
     * One organization the user belongs to, with the same text flags as the outer class. It is
     * static, so it is built without an outer User.
     */
    public static class Organization {
        private String organizationId;
        private String name;
        private String isDefault;
        private String isMaster;
        private String isAdmin;

        public String getOrganizationId() {
            return organizationId;
        }

        public String getName() {
            return name;
        }

        public String getIsDefault() {
            return isDefault;
        }

        public String getIsMaster() {
            return isMaster;
        }

        public String getIsAdmin() {
            return isAdmin;
        }
    }
}
