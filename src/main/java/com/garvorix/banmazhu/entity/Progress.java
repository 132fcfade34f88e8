package com.garvorix.banmazhu.entity;

import java.util.List;

/**
 * A project's schedule steps.
 */
public class Progress {
    private List<VosBean> vos;

    public List<VosBean> getVos() {
        return vos;
    }

    public static class VosBean {
        private String projectScheduleId;
        private String organizationScheduleName;
        private String state;
        private String userName;
        private String scheduleTime;
        private String isDelay;
        private String isNew;
    }
}
