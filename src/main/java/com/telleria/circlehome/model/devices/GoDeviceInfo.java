/*
 * Extends DeviceInfo with a circle id, a go state and a last value; the device id becomes the
 * inherited UID, so equality and hashing follow DeviceInfo.
 */
package com.telleria.circlehome.model.devices;

public class GoDeviceInfo extends DeviceInfo {
    private String circleId;
    private String goState;
    private String last;

    public GoDeviceInfo(String circleId, String deviceId, String goState, String last) {
        this.circleId = circleId;
        setUid(deviceId);
        setGoState(goState);
        this.last = last;
    }

    public String getGoState() {
        return this.goState;
    }

    public String getLast() {
        return this.last;
    }

    /**
     * An exact, case-sensitive match on "awol" or "Unknown"; a null state is not AWOL.
     */
    public boolean isAwol() {
        return "awol".equals(getGoState()) || "Unknown".equals(getGoState());
    }

    public void setGoState(String goState) {
        this.goState = goState;
    }

    public void setLast(String last) {
        this.last = last;
    }

    /**
     * Replaces the inherited field list with the go fields only.
     */
    @Override // com.telleria.circlehome.model.devices.DeviceInfo
    public String toString() {
        return "GoDeviceInfo: circleId=" + this.circleId + ", deviceId=" + getUid() + ", goState=" + getGoState() + ", awol=" + isAwol() + ", last=" + this.last;
    }
}
