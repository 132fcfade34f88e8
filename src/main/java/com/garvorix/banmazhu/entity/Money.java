/*
 * Holds one parsed statistics answer: project counts, contract money, a receivables breakdown in
 * Statistics, and three name/value lists (contracts, sources, decoration) next to per-trade
 * totals. Nothing in these classes assigns a field, so every getter returns null until something
 * outside fills the private fields. Amounts and counts are strings, so a caller must parse them
 * before doing arithmetic.
 */
package com.garvorix.banmazhu.entity;

import java.util.List;

/**
 * Project statistics for a date range.
 */
public class Money {
    private String totalProject;
    private String joinProject;
    private String newSigned;
    private String totalContractsMoney;
    /**
     * Receivables split into a total, the amount already received and the amount still waiting;
     * null when the answer has no such object.
     */
    private Statistics statistics;
    /**
     * Each list below is null, not empty, when absent, so callers must check before iterating.
     */
    private List<Contract> contracts;
    private List<Source> source;
    private List<Decorate> decoration;
    private String supplyMaterialsTotal;
    private String workTotal;
    private String waterElectricityTotal;
    private String mudTotal;
    private String woodTotal;
    private String paintTotal;
    private String otherTotal;

    public String getTotalProject() {
        return totalProject;
    }

    public String getJoinProject() {
        return joinProject;
    }

    public String getNewSigned() {
        return newSigned;
    }

    public String getTotalContractsMoney() {
        return totalContractsMoney;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public List<Contract> getContracts() {
        return contracts;
    }

    public List<Source> getSource() {
        return source;
    }

    public List<Decorate> getDecoration() {
        return decoration;
    }

    public String getSupplyMaterialsTotal() {
        return supplyMaterialsTotal;
    }

    public String getWorkTotal() {
        return workTotal;
    }

    public String getWaterElectricityTotal() {
        return waterElectricityTotal;
    }

    public String getMudTotal() {
        return mudTotal;
    }

    public String getWoodTotal() {
        return woodTotal;
    }

    public String getPaintTotal() {
        return paintTotal;
    }

    public String getOtherTotal() {
        return otherTotal;
    }

    public static class Statistics {
        private String totalRecive;
        private String alreadyMoney;
        private String waitMoney;

        public String getTotalRecive() {
            return totalRecive;
        }

        public String getAlreadyMoney() {
            return alreadyMoney;
        }

        public String getWaitMoney() {
            return waitMoney;
        }
    }

    /**
     * Contract pairs a name with a money string, while Source and Decorate pair a name with a
     * value string. Source and Decorate have the same shape but are separate types, so one cannot
     * be passed where the other is expected.
     */
    public static class Contract {
        private String name;
        private String money;

        public String getName() {
            return name;
        }

        public String getMoney() {
            return money;
        }
    }

    public static class Source {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public static class Decorate {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
