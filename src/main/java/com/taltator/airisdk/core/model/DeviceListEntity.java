package com.taltator.airisdk.core.model;

import java.util.ArrayList;

/**
 * The devices the account has logged in on.
 */
public class DeviceListEntity {
    private ArrayList<DeviceBean> List;

    public ArrayList<DeviceBean> getList() {
        return List;
    }

    /**
     * One device; LastLoginAt is a unix time in seconds.
     */
    public static class DeviceBean {
        private String ID;
        private String DeviceID;
        private String Model;
        private long LastLoginAt;

        public String getID() {
            return ID;
        }

        public String getDeviceID() {
            return DeviceID;
        }

        public String getModel() {
            return Model;
        }

        public long getLastLoginAt() {
            return LastLoginAt;
        }
    }
}
