/*
 * Connects an async device-list load to the list adapter. On every data event, of any kind, it
 * reads the device list from the attached data object and gives it to the adapter twice: first as
 * the profile's devices, then as a view refresh. On error it logs the exception and refreshes the
 * adapter with whatever list the data object holds at that moment.
 */
package com.telleria.circlehome.ui.devices;

import android.view.View;
import android.widget.TextView;

import app.devicedata.DeviceListData;

import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.core.model.AsyncData;
import com.tornevan.core.model.AsyncDataListener;

import java.util.List;

public abstract class DevicesDataListener extends AsyncDataListener {
    private static final String TAG = "com.telleria.circlehome.ui.devices.a";

    // reference to list presenter for updating views
    private DeviceListAdapter presenter;
    private TextView statusView;

    public DevicesDataListener(DeviceListAdapter presenter) {
        this.presenter = presenter;
    }

    // -------------------------------------------------
    @Override
    public void onDataEvent(AsyncData.DataEvent event) {
        AppLog.logDebug(TAG, "onDataEvent "+event.toString());
        // Non-success events are only logged again. The list below is pushed to the adapter for
        // every event type.
        if (event != AsyncData.DataEvent.QUERY_SUCCESS)
            AppLog.logDebug(TAG, "onDataEvent "+event.name());

        // getData() must be a DeviceListData or this cast throws. ProfileDevicesActivity registers
        // the listener on one.
        List<DeviceInfo> deviceList = ((DeviceListData)getData()).getDevices();
        presenter.setProfileDevices(deviceList);
        presenter.updateDevices(deviceList);
    }

    @Override
    public void onError(Exception e) {
        AppLog.logWarningWithThrowable(TAG, "onError", e);
        presenter.updateDevices(((DeviceListData)getData()).getDevices());
        // update status view
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
    }
}
