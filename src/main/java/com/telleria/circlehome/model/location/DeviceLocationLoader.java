package com.telleria.circlehome.model.location;

import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.utils.AppLog;
import android.content.Context;

import com.tornevan.core.model.AsyncData;
import com.tornevan.core.model.AsyncDataObserver;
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

    /**
     * The card that shows this device's location; it becomes the only observer.
     */
    public void attachCard(AsyncDataObserver card) {
        setDataListener(card);
    }

    /**
     * Starts a load (the card shows its loading state), then shows the last location cached for
     * the device, if there is one.
     */
    public void loadLastLocation(Context context) {
        loadData(context);
        LocationInfo last = CacheMediator.getInstance().getCachedLocation(this.device.getUid());
        if (last != null) {
            this.location = last;
            notifySuccess(context);
        }
    }

    /**
     * A new location was stored in the cache; result is its text form.
     */
    public void onLocationUpdated(Context context, boolean isSuccess, String result) {
        setText(context, isSuccess, result);
    }

    /**
     * No location could be had; e is an ErrorCodeException whose code the card shows.
     */
    public void onLocationFailure(Context context, Exception e) {
        notifyError(context, e);
    }
}
