/*
 * One class covers several answer shapes. These are the project overview, the per-trade total and
 * limit pairs, a record list with its limit and total, and a single material record. Which fields
 * are filled depends on the call that produced the object, so readers use the getters for that
 * answer. Detail itself is not Serializable, but ListBean is, so single rows can go into an Intent
 * or Bundle while a whole Detail cannot.
 */
package com.garvorix.banmazhu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A project's overview, a record list (materials, costs, add/subtract items) with its limit and
 * total, or one material record.
 */
public class Detail {
    /**
     * Overview part: counts and money summaries are kept as strings, like every field here.
     */
    private String projectName;
    private String memberNum;
    private String overAvg;
    private String contract;
    private String moreOrLess;
    /**
     * isVisible and isAbove are flags held as text, so they are read as strings, not booleans.
     */
    private String isVisible;
    private String totalAlreadyFundMoney;
    private String totalNeedFundMoney;
    /**
     * Each Total has a matching Limit (supply material, water/electricity, mud, wood, paint,
     * other), both as text. They must be parsed before comparing: as strings, "900" sorts after
     * "1000" because '9' > '1', though 900 < 1000.
     */
    private String supplyMaterialTotal;
    private String supplyMaterialLimit;
    private String waterElectricityTotal;
    private String waterElectricityLimit;
    private String mudTotal;
    private String mudLimit;
    private String woodTotal;
    private String woodLimit;
    private String paintTotal;
    private String paintLimit;
    private String otherTotal;
    private String otherLimit;
    /**
     * limitMoney and totalMoney are the list-level counterparts of the per-trade pairs; total is a
     * separate text field beside list.
     */
    private String limitMoney;
    private String totalMoney;
    private String isAbove;
    private String total;
    /**
     * Record rows. Answers of other shapes need not carry them, so null-check before iterating.
     */
    private List<ListBean> list;
    /**
     * Single material record part; its ids are text, like the other fields.
     */
    private String createTime;
    private String userName;
    private String materialsName;
    private String brandName;
    private String unit;
    private String supplyNum;
    private String supplyPrice;
    private String brandId;
    private String materialId;
    private String remark;
    private String photo;

    public String getProjectName() {
        return projectName;
    }

    public String getMemberNum() {
        return memberNum;
    }

    public String getOverAvg() {
        return overAvg;
    }

    public String getContract() {
        return contract;
    }

    public String getMoreOrLess() {
        return moreOrLess;
    }

    public String getIsVisible() {
        return isVisible;
    }

    public String getTotalAlreadyFundMoney() {
        return totalAlreadyFundMoney;
    }

    public String getTotalNeedFundMoney() {
        return totalNeedFundMoney;
    }

    public String getSupplyMaterialTotal() {
        return supplyMaterialTotal;
    }

    public String getSupplyMaterialLimit() {
        return supplyMaterialLimit;
    }

    public String getWaterElectricityTotal() {
        return waterElectricityTotal;
    }

    public String getWaterElectricityLimit() {
        return waterElectricityLimit;
    }

    public String getMudTotal() {
        return mudTotal;
    }

    public String getMudLimit() {
        return mudLimit;
    }

    public String getWoodTotal() {
        return woodTotal;
    }

    public String getWoodLimit() {
        return woodLimit;
    }

    public String getPaintTotal() {
        return paintTotal;
    }

    public String getPaintLimit() {
        return paintLimit;
    }

    public String getOtherTotal() {
        return otherTotal;
    }

    public String getOtherLimit() {
        return otherLimit;
    }

    public String getLimitMoney() {
        return limitMoney;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public String getIsAbove() {
        return isAbove;
    }

    public String getTotal() {
        return total;
    }

    public List<ListBean> getList() {
        return list;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getMaterialsName() {
        return materialsName;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getUnit() {
        return unit;
    }

    public String getSupplyNum() {
        return supplyNum;
    }

    public String getSupplyPrice() {
        return supplyPrice;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getMaterialId() {
        return materialId;
    }

    public String getRemark() {
        return remark;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * One record-list row. The same class holds materials rows (supplyId, materialsName,
     * brandName, supplyPrice, supplyNum, totalMoney) and cost or add/subtract rows (name, money,
     * moreOrLessItem), so read the group that matches the list.
     */
    public static class ListBean implements Serializable {
        private String id;
        private String supplyId;
        private String recordId;
        private String materialsName;
        private String brandName;
        private String supplyPrice;
        private String supplyNum;
        /**
         * totalMoney is carried as received; nothing here computes it from supplyPrice and
         * supplyNum.
         */
        private String totalMoney;
        private String name;
        private String money;
        private String moreOrLessItem;
        private String remark;
        private String createTime;
        private String userName;
        private String photo;

        public String getId() {
            return id;
        }

        public String getSupplyId() {
            return supplyId;
        }

        public String getRecordId() {
            return recordId;
        }

        public String getMaterialsName() {
            return materialsName;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getSupplyPrice() {
            return supplyPrice;
        }

        public String getSupplyNum() {
            return supplyNum;
        }

        public String getTotalMoney() {
            return totalMoney;
        }

        public String getName() {
            return name;
        }

        public String getMoney() {
            return money;
        }

        public String getMoreOrLessItem() {
            return moreOrLessItem;
        }

        public String getRemark() {
            return remark;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getUserName() {
            return userName;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
