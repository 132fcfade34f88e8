package com.garvorix.banmazhu.entity;

import java.util.List;

/**
 * A province of assets/area.json with its cities and their districts.
 */
public class Province {
    private String name;
    private List<AreaFormArrayListBean> areaFormArrayList;

    public List<AreaFormArrayListBean> getAreaFormArrayList() {
        return areaFormArrayList;
    }

    public String getPickerViewText() {
        return name;
    }

    public static class AreaFormArrayListBean {
        private String name;
        private List<AreaFormArrayAreaBean> areaFormArrayArea;

        public List<AreaFormArrayAreaBean> getAreaFormArrayArea() {
            return areaFormArrayArea;
        }

        public String getPickerViewText() {
            return name;
        }

        public static class AreaFormArrayAreaBean {
            private String name;

            public String getPickerViewText() {
                return name;
            }
        }
    }
}
