/*
 * Holds a project's schedule steps as the vos list; each step carries its id, name, state, person,
 * time and the isDelay and isNew markers.
 */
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
        /**
         * state, isDelay and isNew are kept as raw strings and compared as text, since nothing
         * here parses them; each is null when missing.
         */
        private String state;
        private String userName;
        private String scheduleTime;
        private String isDelay;
        private String isNew;

        public String getProjectScheduleId() {
            return projectScheduleId;
        }

        public String getOrganizationScheduleName() {
            return organizationScheduleName;
        }

        public String getState() {
            return state;
        }

        public String getUserName() {
            return userName;
        }

        public String getScheduleTime() {
            return scheduleTime;
        }

        public String getIsDelay() {
            return isDelay;
        }

        public String getIsNew() {
            return isNew;
        }
    }
}
