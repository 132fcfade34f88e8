/*
 * Holds five photo albums of a project, each as one comma-separated string; no splitting happens
 * here.
 */
package com.garvorix.banmazhu.entity;

/**
 * A project's albums, each a comma-separated list of photo names.
 */
public class InfinityPhoto {
    /**
     * Split each value on commas to get the photo names; an album with one photo has no comma.
     */
    private String contractPhoto;
    private String designPhoto;
    private String budgetPhoto;
    private String materialsPhoto;
    private String waterElectricityPhoto;

    public String getContractPhoto() {
        return contractPhoto;
    }

    public String getDesignPhoto() {
        return designPhoto;
    }

    public String getBudgetPhoto() {
        return budgetPhoto;
    }

    public String getMaterialsPhoto() {
        return materialsPhoto;
    }

    public String getWaterElectricityPhoto() {
        return waterElectricityPhoto;
    }
}
