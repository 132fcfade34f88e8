/*
 * One class serves rows of many different lists, so which getters carry data depends on the list
 * the row was read from. All values are text, including supplyPrice and the brand count, and
 * InfoBean groups the company name, user name and mobile. Both classes are Serializable, so a row
 * can go into an Intent or Bundle.
 */
package com.garvorix.banmazhu.entity;

import java.io.Serializable;

/**
 * A row of one of the company's settings lists (departments, roles, channels, decoration types,
 * contract types, fund types, schedule steps, materials and brands), the company name, or the
 * seat-application info.
 */
public class Company implements Serializable {
    /**
     * A generic id. departName is the one name field here without its own id partner.
     */
    private String id;
    private String departName;
    private String roleName;
    /**
     * Each other list has its own id and name pair: role, channel source, decoration type,
     * contract, fund, schedule, materials type and materials brand. Read the pair that matches the
     * list.
     */
    private String organizationRoleId;
    private String organizationName;
    private String channelsourceName;
    private String organizationChannelsourceId;
    private String organizationDecorationTypeId;
    private String organizationDecorationTypeName;
    private String organizationContractId;
    private String organizationContractName;
    private String organizationFundId;
    private String organizationFundName;
    private String organizationScheduleId;
    private String organizationScheduleName;
    private String organizationMaterialsTypeId;
    private String organizationMaterialsTypeName;
    /**
     * A count kept as text; parse it before comparing or summing.
     */
    private String organizationMaterialsTypeBrandNum;
    private String organizationMaterialsBrandId;
    private String organizationMaterialsBrandName;
    /**
     * supplyPrice is text, so it must be parsed before arithmetic, and a non-numeric value would
     * throw NumberFormatException there.
     */
    private String supplyPrice;
    private String supplyUnit;
    private String defaultValue;
    /**
     * Nested rather than flat, so readers must null-check getInfo() before reaching its values.
     */
    private InfoBean info;

    public String getId() {
        return id;
    }

    public String getDepartName() {
        return departName;
    }

    /**
     * departName is the only field with a setter, so it is the only value code can change after
     * the object is built.
     */
    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getOrganizationRoleId() {
        return organizationRoleId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getChannelsourceName() {
        return channelsourceName;
    }

    public String getOrganizationChannelsourceId() {
        return organizationChannelsourceId;
    }

    public String getOrganizationDecorationTypeId() {
        return organizationDecorationTypeId;
    }

    public String getOrganizationDecorationTypeName() {
        return organizationDecorationTypeName;
    }

    public String getOrganizationContractId() {
        return organizationContractId;
    }

    public String getOrganizationContractName() {
        return organizationContractName;
    }

    public String getOrganizationFundId() {
        return organizationFundId;
    }

    public String getOrganizationFundName() {
        return organizationFundName;
    }

    public String getOrganizationScheduleId() {
        return organizationScheduleId;
    }

    public String getOrganizationScheduleName() {
        return organizationScheduleName;
    }

    public String getOrganizationMaterialsTypeId() {
        return organizationMaterialsTypeId;
    }

    public String getOrganizationMaterialsTypeName() {
        return organizationMaterialsTypeName;
    }

    public String getOrganizationMaterialsTypeBrandNum() {
        return organizationMaterialsTypeBrandNum;
    }

    public String getOrganizationMaterialsBrandId() {
        return organizationMaterialsBrandId;
    }

    public String getOrganizationMaterialsBrandName() {
        return organizationMaterialsBrandName;
    }

    public String getSupplyPrice() {
        return supplyPrice;
    }

    public String getSupplyUnit() {
        return supplyUnit;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * Must be Serializable too, because serializing a Company whose info field is not Serializable
     * would throw NotSerializableException.
     */
    public static class InfoBean implements Serializable {
        private String companyName;
        private String userName;
        private String mobile;

        public String getCompanyName() {
            return companyName;
        }

        public String getUserName() {
            return userName;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
