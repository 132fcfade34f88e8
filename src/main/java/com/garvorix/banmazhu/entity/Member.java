/*
 * Holds one department and its members as read from the server: the department's id, name and
 * parent flag, plus a GroupsBean list with one entry per member. Neither class has setters, so
 * values are only read.
 */
package com.garvorix.banmazhu.entity;

import java.util.List;

/**
 * A department with its members.
 */
public class Member {
    private String departId;
    private String departName;
    /**
     * A flag kept as text, like the other fields whose names start with "is".
     */
    private String isParent;
    private List<GroupsBean> groups;

    public String getDepartId() {
        return departId;
    }

    public String getDepartName() {
        return departName;
    }

    public String getIsParent() {
        return isParent;
    }

    public List<GroupsBean> getGroups() {
        return groups;
    }

    /**
     * Static, so a member entry can be created without an outer Member.
     */
    public static class GroupsBean {
        private String userId;
        private String organizationUserName;
        private String roleName;
        /**
         * Each member carries its department's id and name, so a GroupsBean can be shown without
         * its Member.
         */
        private String departId;
        private String departName;
        private String isAdmin;
        /**
         * isAdmin and isSupervisor are text flags, read as strings rather than booleans.
         */
        private String isSupervisor;

        public String getUserId() {
            return userId;
        }

        public String getOrganizationUserName() {
            return organizationUserName;
        }

        public String getRoleName() {
            return roleName;
        }

        public String getDepartId() {
            return departId;
        }

        public String getDepartName() {
            return departName;
        }

        public String getIsAdmin() {
            return isAdmin;
        }

        public String getIsSupervisor() {
            return isSupervisor;
        }
    }
}
