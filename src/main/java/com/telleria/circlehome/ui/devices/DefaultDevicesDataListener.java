/*
 * Concrete subclass that adds nothing, only handing the list adapter to the abstract device-data
 * listener.
 */
package com.telleria.circlehome.ui.devices;

public class DefaultDevicesDataListener extends  DevicesDataListener {
    public DefaultDevicesDataListener(DeviceListAdapter deviceListAdapter) {
        super(deviceListAdapter);
    }
}
