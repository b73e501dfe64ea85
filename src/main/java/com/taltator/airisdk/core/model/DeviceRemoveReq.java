package com.taltator.airisdk.core.model;

/**
 * Body of the request that removes a device from the account.
 */
public class DeviceRemoveReq {
    private String ID;
    private String DeviceID;

    public void setID(String id) {
        ID = id;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }
}
