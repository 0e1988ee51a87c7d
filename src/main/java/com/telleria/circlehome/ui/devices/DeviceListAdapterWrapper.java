/*
 * Passes the adapter up to DevicesDataListener and adds no behaviour of its own.
 */
package com.telleria.circlehome.ui.devices;

public class DeviceListAdapterWrapper extends DevicesDataListener {

    /* constructors */
    public DeviceListAdapterWrapper(DeviceListAdapter deviceAdapter) {
        super(deviceAdapter);
    }

}
