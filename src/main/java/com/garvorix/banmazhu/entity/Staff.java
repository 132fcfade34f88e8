/*
 * Holds the filter's staff list. setName is the only setter, so a caller can rewrite a member's
 * shown name while userId, roleName and isCheck stay as read.
 */
package com.garvorix.banmazhu.entity;

import java.util.List;

/**
 * The staff list of the project filter.
 */
public class Staff {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String userId;
        private String name;
        private String roleName;
        private String isCheck;

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRoleName() {
            return roleName;
        }

        public String getIsCheck() {
            return isCheck;
        }
    }
}
