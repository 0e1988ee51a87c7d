/*
 * Extends DeviceInfo with a model string and an integer type ID held in plain mutable fields; the
 * model starts as null and the type ID as -1 until a setter runs, and setTypeId logs each value it
 * stores.
 */
package com.telleria.circlehome.model.devices;

import com.telleria.circlehome.utils.AppLog;

public class NGDeviceInfo extends DeviceInfo {

    private static final String TAG = NGDeviceInfo.class.getCanonicalName();

    String mModel = null;
    int mTypeId = -1;

    public String getModel() {
        return mModel;
    }

    public int getTypeId() {
        return mTypeId;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public void setTypeId(int typeId) {
        AppLog.logDebug(TAG, "setTypeId " + typeId);
        mTypeId = typeId;
    }

}
