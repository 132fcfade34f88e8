/*
 * Serves as one shape for many kinds of answer, so any given answer fills only the fields it
 * carries and the rest stay null, since nothing in the class assigns them. Lists of Master, Item,
 * Fund and Contract nest inside it. Flags such as isAdmin and amounts such as totalFundMoney are
 * raw strings that the caller must interpret or parse. Project and each nested class implement
 * Serializable, so the whole object, lists included, can be written with Java serialization.
 */
package com.garvorix.banmazhu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The app's general answer shape: a project, a member, a schedule step, a history entry, a brand,
 * the admin flag, a page of messages (items) or a project's funds for the owner.
 */
public class Project implements Serializable {
    /**
     * id and projectId, like name and projectName, are separate fields; each kind of answer fills
     * its own, so read the one that matches the answer in hand.
     */
    private String id;
    private String projectId;
    private String name;
    private String projectName;
    private String userId;
    private String userName;
    private String mobile;
    private String organizationUserId;
    private String organizationUserName;
    private String departId;
    private String departName;
    private String roleId;
    private String roleName;
    /**
     * Flags arrive as strings, not booleans, and are returned unchanged; no value is checked or
     * normalised here.
     */
    private String isAdmin;
    private String isSupervisor;
    private String isVisible;
    private String isCheck;
    /**
     * Money values here and in the total fields below are text, so parse them before comparing;
     * string order differs from numeric order, e.g. "9" sorts after "10".
     */
    private String overavg;
    private String alreadypayMoney;
    private String tardyMoney;
    private String isUpdateThree;
    private String createTime;
    private String area;
    private String projectCreateTime;
    private String projectCreateName;
    private String signedTime;
    private String signedUserName;
    private String signedName;
    private String decorationType;
    private String channelSourceName;
    /**
     * Null rather than empty when the answer has no masters; the same holds for items, funds and
     * contracts.
     */
    private List<Master> masters;
    /**
     * Fields for one schedule step, filled when the answer describes a single step;
     * Progress.VosBean carries a similar set for a list of steps.
     */
    private String projectScheduleId;
    private String organizationScheduleName;
    private String state;
    private String overTime;
    private String scheduleTime;
    private String photo;
    private String notifyUsers;
    private String organizationMaterialsBrandId;
    private String organizationMaterialsBrandName;
    private String operContent;
    private String boardId;
    /**
     * One page of messages; each Item repeats its own projectId and projectName, independent of
     * this object's projectId.
     */
    private List<Item> items;
    /**
     * Fund totals for the owner view, with per-fund detail in funds and contract detail in
     * contracts.
     */
    private String totalContractMoney;
    private String totalReceivablesMoney;
    private String totalFundMoney;
    private List<Fund> funds;
    private List<Contract> contracts;

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getName() {
        return name;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOrganizationUserId() {
        return organizationUserId;
    }

    public String getOrganizationUserName() {
        return organizationUserName;
    }

    public String getDepartId() {
        return departId;
    }

    public String getDepartName() {
        return departName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public String getIsSupervisor() {
        return isSupervisor;
    }

    public String getIsVisible() {
        return isVisible;
    }

    public String getIsCheck() {
        return isCheck;
    }

    public String getOveravg() {
        return overavg;
    }

    public String getAlreadypayMoney() {
        return alreadypayMoney;
    }

    public String getTardyMoney() {
        return tardyMoney;
    }

    public String getIsUpdateThree() {
        return isUpdateThree;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getArea() {
        return area;
    }

    public String getProjectCreateTime() {
        return projectCreateTime;
    }

    public String getProjectCreateName() {
        return projectCreateName;
    }

    public String getSignedTime() {
        return signedTime;
    }

    public String getSignedUserName() {
        return signedUserName;
    }

    public String getSignedName() {
        return signedName;
    }

    public String getDecorationType() {
        return decorationType;
    }

    public String getChannelSourceName() {
        return channelSourceName;
    }

    public List<Master> getMasters() {
        return masters;
    }

    public String getProjectScheduleId() {
        return projectScheduleId;
    }

    public String getOrganizationScheduleName() {
        return organizationScheduleName;
    }

    public String getState() {
        return state;
    }

    public String getOverTime() {
        return overTime;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    public String getPhoto() {
        return photo;
    }

    public String getNotifyUsers() {
        return notifyUsers;
    }

    public String getOrganizationMaterialsBrandId() {
        return organizationMaterialsBrandId;
    }

    public String getOrganizationMaterialsBrandName() {
        return organizationMaterialsBrandName;
    }

    public String getOperContent() {
        return operContent;
    }

    public String getBoardId() {
        return boardId;
    }

    public List<Item> getItems() {
        return items;
    }

    public String getTotalContractMoney() {
        return totalContractMoney;
    }

    public String getTotalReceivablesMoney() {
        return totalReceivablesMoney;
    }

    public String getTotalFundMoney() {
        return totalFundMoney;
    }

    public List<Fund> getFunds() {
        return funds;
    }

    public List<Contract> getContracts() {
        return contracts;
    }

    /**
     * Implements Serializable because serializing a Project writes every element of its lists, and
     * an element type without it would make writeObject throw NotSerializableException. No class
     * here declares serialVersionUID, so the runtime derives one from the class shape. Adding or
     * removing fields can then make earlier serialized data fail to read with
     * InvalidClassException.
     */
    public static class Item implements Serializable {
        private String messageId;
        private String projectId;
        private String projectName;
        private String content;
        private String operContent;
        private String operName;
        private String createTime;
        private String photo;

        public String getMessageId() {
            return messageId;
        }

        public String getProjectId() {
            return projectId;
        }

        public String getProjectName() {
            return projectName;
        }

        public String getContent() {
            return content;
        }

        public String getOperContent() {
            return operContent;
        }

        public String getOperName() {
            return operName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getPhoto() {
            return photo;
        }
    }

    public static class Master implements Serializable {
        private String masterId;
        private String masterName;
        private String mobile;
        /**
         * Unlike the other flags in this file, isLogin is an int, so a missing value reads as 0
         * rather than null.
         */
        private int isLogin;

        public String getMasterId() {
            return masterId;
        }

        public String getMasterName() {
            return masterName;
        }

        public String getMobile() {
            return mobile;
        }

        public int getIsLogin() {
            return isLogin;
        }
    }

    public static class Fund implements Serializable {
        private String projectFundName;
        /**
         * aleadyMoney and needMoney are both strings; any remainder a caller shows has to be
         * computed from their parsed values.
         */
        private String aleadyMoney;
        private String needMoney;
        private String photo;

        public String getProjectFundName() {
            return projectFundName;
        }

        public String getAleadyMoney() {
            return aleadyMoney;
        }

        public String getNeedMoney() {
            return needMoney;
        }

        public String getPhoto() {
            return photo;
        }
    }

    /**
     * Not the same type as Money.Contract: this one has projectContractName, userName and photo,
     * so code that uses both must qualify the name.
     */
    public static class Contract implements Serializable {
        private String projectContractName;
        private String money;
        private String userName;
        private String photo;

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
