/*
 * Holds a project's contract summary: a total kept as text and a list of per-type entries in
 * VosBean. Neither class has setters.
 */
package com.garvorix.banmazhu.entity;

import java.util.List;

/**
 * A project's contracts: the total and one entry per contract type.
 */
public class Contract {
    /**
     * The total is carried as received; nothing here sums it from the entries' money values.
     */
    private String contractTotal;
    private List<VosBean> vos;

    public String getContractTotal() {
        return contractTotal;
    }

    public List<VosBean> getVos() {
        return vos;
    }

    /**
     * Unlike Company and Audit, neither class is Serializable, so a Contract cannot go into an
     * Intent as a Serializable extra.
     */
    public static class VosBean {
        private String projectContractId;
        private String projectContractName;
        private String money;
        private String userName;
        private String photo;

        public String getProjectContractId() {
            return projectContractId;
        }

        public String getProjectContractName() {
            return projectContractName;
        }

        public String getMoney() {
            return money;
        }

        public String getUserName() {
            return userName;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
