package app.devicedata;

import android.content.Context;

import com.telleria.circlehome.logic.CircleResponseParser2;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.ui.CircleHomeApplication;
import com.telleria.circlehome.ui.devices.DeviceListAdapter;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.core.model.AsyncData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Data source for the device list
 */
public class DeviceListData extends AsyncData {

    // Members
    private static final String TAG = "b5.a";
    /**
     * Null until resetData, invalidateData or a successful response assigns it. Both reset methods
     * assign an empty list rather than null.
     */
    private List<DeviceInfo> devices;


    /**
     * Resets the data to an empty device list.
     */
    @Override
    public final void resetData() {
        AppLog.logDebug(TAG, "resetData");
        this.devices = new ArrayList<>();
    }

    /**
     * Invalidates the data, clearing the device list.
     */
    @Override
    public final void invalidateData() {
        AppLog.logDebug(TAG, "invalidateData");
        this.devices = new ArrayList<>();
    }

    /**
     * Handles data received from the web task.
     *
     * @param isSuccess  whether the request received a successful response.
     * @param jRespArray the response data objects, in JSON format.
     */
    @Override
    protected final void onDataReceived(boolean isSuccess, JSONObject... jRespArray) {
        // Only the first response object is read. Success is judged from the response body, not
        // from isSuccess. On failure the previous device list is kept as it was.
        JSONObject jResp = jRespArray[0];
        if (!CircleResponseParser2.isSuccessResponse(jResp)) {
            return;
        }

        // Parse result JSON
        Context ctx = CircleHomeApplication.appContext;
        devices = CircleResponseParser2.parseDevices(jResp, ctx);

        // Sort list
        devices = DeviceListAdapter.sortDevices(devices, ctx);

        applyDevicesToCache();
    }
    /**
     * Adds each returned device that is not among the cached profile devices to the default
     * assigned profile. Nothing is added when there is no hardware. Membership is tested with
     * contains, so it follows DeviceInfo equality.
     */
    private void applyDevicesToCache() {
        // Apply devices to the Cache:
        // If any returned devices are not in the Cached profile, add the device to that Cached profile.
        CacheMediator cache = CacheMediator.getInstance();
        List<DeviceInfo> cachedDevices = cache.getCachedProfileDevices();
        int cachedProfileId = cache.getCachedOverallStatus().getDefaultAssignedProfile();   // Add the device to its default assigned profile
        if (!cache.hasHardware()) {
            // We should not add any devices if we don't have hardware.
            return;
        }
        for (DeviceInfo device : devices) {
            // View type 2 entries are skipped
            if (!cachedDevices.contains(device) && device.getViewType() != 2) {
                // Add the device in cache list, as not yet existing
                cache.addDeviceToCachedProfile(device, cachedProfileId);
            }
        }
    }


    // Getters
    public List<DeviceInfo> getDevices() {
        return devices;
    }

}
