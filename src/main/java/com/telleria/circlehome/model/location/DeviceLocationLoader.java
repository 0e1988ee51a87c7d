package com.telleria.circlehome.model.location;

import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.core.model.AsyncData;
import com.tornevan.core.util.Validation;

/**
 * Loads the location of one device from CacheMediator once a result arrives.
 */
public class DeviceLocationLoader extends AsyncData {

    private static final String TAG = "com.telleria.circlehome.model.location.a";

    private DeviceInfo device;

    private LocationInfo location;

    public DeviceLocationLoader(DeviceInfo deviceInfo) {
        this.device = deviceInfo;
    }

    @Override // com.tornevan.core.model.AsyncData
    public void reset() {
        this.location = null;
    }

    @Override // com.tornevan.core.model.AsyncData
    public void fetch() {
    }

    @Override // com.tornevan.core.model.AsyncData
    protected void parseText(boolean isSuccess, String result) {
        // The result text is only checked for validity, not parsed. The location itself comes from
        // the cache, keyed by the device UID.
        if (!Validation.isValid(result)) {
            AppLog.logDebug(TAG, "Location parseText invalid result");
            reset();
        } else {
            this.location = CacheMediator.getInstance().getCachedLocation(this.device.getUid());
        }
    }

    /**
     * Null before a valid result, after an invalid one, and after reset.
     */
    public LocationInfo getLocation() {
        return this.location;
    }
}
