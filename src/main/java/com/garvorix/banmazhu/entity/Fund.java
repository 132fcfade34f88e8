/*
 * Holds a project's fund summary as three text totals and a list of per-fund-type entries in
 * VosBean. Neither class has setters.
 */
package com.garvorix.banmazhu.entity;

import java.util.List;

/**
 * A project's funds: totals and one entry per fund type.
 */
public class Fund {
    /**
     * Amounts are strings; parse them before adding or comparing.
     */
    private String totalReceivablesMoney;
    private String totalFundMoney;
    private String moreOrLess;
    private List<VosBean> vos;

    public String getTotalReceivablesMoney() {
        return totalReceivablesMoney;
    }

    public String getTotalFundMoney() {
        return totalFundMoney;
    }

    public String getMoreOrLess() {
        return moreOrLess;
    }

    public List<VosBean> getVos() {
        return vos;
    }

    /**
     * Each entry keeps the need side and the receive side apart: needMoney, needState,
     * needUserName and needPhoto against aleadyMoney, receiveState, receivedUserName and
     * receivePhoto.
     */
    public static class VosBean {
        private String projectFundId;
        private String projectFundName;
        private String needMoney;
        /**
         * A parser that maps by field name fills this only from a key named exactly aleadyMoney.
         */
        private String aleadyMoney;
        /**
         * States are free text rather than enums, so any value the server sends is kept as it is.
         */
        private String needState;
        private String receiveState;
        private String needUserName;
        private String receivedUserName;
        private String operName;
        private String needPhoto;
        private String receivePhoto;

        public String getProjectFundId() {
            return projectFundId;
        }

        public String getProjectFundName() {
            return projectFundName;
        }

        public String getNeedMoney() {
            return needMoney;
        }

        public String getAleadyMoney() {
            return aleadyMoney;
        }

        public String getNeedState() {
            return needState;
        }

        public String getReceiveState() {
            return receiveState;
        }

        public String getNeedUserName() {
            return needUserName;
        }

        public String getReceivedUserName() {
            return receivedUserName;
        }

        public String getOperName() {
            return operName;
        }

        public String getNeedPhoto() {
            return needPhoto;
        }

        public String getReceivePhoto() {
            return receivePhoto;
        }
    }
}
