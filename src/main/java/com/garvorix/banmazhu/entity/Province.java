/*
 * Models a three-level tree of province, city and district. Every level implements
 * IPickerViewData, so a picker shows the name returned by getPickerViewText at each level.
 */
package com.garvorix.banmazhu.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * A province of assets/area.json with its cities and their districts.
 */
public class Province implements IPickerViewData {
    private String name;
    private List<AreaFormArrayListBean> areaFormArrayList;

    /**
     * Null when the source has no list for this province, so picker code must handle that before
     * reading cities.
     */
    public List<AreaFormArrayListBean> getAreaFormArrayList() {
        return areaFormArrayList;
    }

    public String getPickerViewText() {
        return name;
    }

    public static class AreaFormArrayListBean implements IPickerViewData {
        private String name;
        private List<AreaFormArrayAreaBean> areaFormArrayArea;

        public List<AreaFormArrayAreaBean> getAreaFormArrayArea() {
            return areaFormArrayArea;
        }

        public String getPickerViewText() {
            return name;
        }

        public static class AreaFormArrayAreaBean implements IPickerViewData {
            private String name;

            public String getPickerViewText() {
                return name;
            }
        }
    }
}
