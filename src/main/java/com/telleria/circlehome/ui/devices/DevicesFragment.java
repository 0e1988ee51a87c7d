/*
 * Hosts the device list screen. onCreateView builds a DeviceListAdapter in all-devices mode inside
 * the layout's container. It ties the restrict-iOS button to the live flag posted by sortDevices
 * and starts a DeviceListData load whose listener holds the adapter. onResume requeries devices
 * and registers for async updates; onPause unregisters.
 */
package com.telleria.circlehome.ui.devices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.devicedata.DeviceListData;

import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.ui.SectionFragment;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.DeviceUpdateHelper;
import com.tornevan.circle.R;
import com.tornevan.core.model.AsyncData;

public class DevicesFragment extends SectionFragment {

    private DeviceListAdapter deviceAdapter;
    private Button restrictIosButton;

    private ConstraintLayout rootView = null;

    private void setRestrictButtonVisible(Boolean visible) {
        if(visible) {
            restrictIosButton.setVisibility(View.VISIBLE);
        } else {
            restrictIosButton.setVisibility(View.GONE);
        }
    }

    private AsyncData asyncData;
    private boolean refreshAsyncData() {
        // Queries into the same DeviceListData, so results reach the listener attached in
        // onCreateView; always returns true.
        CircleMediator.queryDevicesForActivity(getActivity(), (DeviceListData) asyncData);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ConstraintLayout) inflater.inflate(R.layout.activity_devices, parent, false);

        LinearLayout devicesContainer = rootView.findViewById(R.id.devicesListContainer);
        this.deviceAdapter = new DeviceListAdapter(getActivity(), devicesContainer);
        // Must run right after construction so the search view and list are added to
        // devicesContainer.
        deviceAdapter.initialize();

        Button addgodevicecontainer = rootView.findViewById(R.id.addgodevicecontainer);
        addgodevicecontainer.setVisibility(View.GONE);

        restrictIosButton = rootView.findViewById(R.id.btnRestrictIosDeletion);
        // Follows iOS detection in sortDevices, which posts false for an empty list; observing
        // stops with this fragment's lifecycle.
        DeviceInfo.getLiveIosDevices().observe(this, (Boolean visible) -> setRestrictButtonVisible(visible));
        restrictIosButton.setOnClickListener(v -> UiHelper.showIosAppDeletionHelp(getActivity()));

        asyncData = new DeviceListData();
        {
            DefaultDevicesDataListener deviceListener = new DefaultDevicesDataListener(deviceAdapter);
            // Attached before loadData so the first results reach the adapter.
            asyncData.setDataListener(deviceListener);
        }
        asyncData.loadData(getActivity());

        Intent intent = new Intent();
        intent.putExtra("com.telleria.circlehome.EXTRA_SHOWMACRAND", true);
        DeviceUpdateHelper.Companion.showMacRandDialog(intent, getActivity(), getActivity().getClass());
        return rootView;
    }

    @Override
    public void onPause() {
        Context context = getActivity().getApplicationContext();
        // Unregisters before the superclass pause, undoing the registration made in onResume.
        DeviceUpdateHelper.Companion.registerForAsyncUpdates(false, context, () -> refreshAsyncData());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes at once on every resume, then registers so that later async updates also call
        // refreshAsyncData.
        refreshAsyncData();
        Context context = getActivity().getApplicationContext();
        DeviceUpdateHelper.Companion.registerForAsyncUpdates(true, context, () -> refreshAsyncData());
    }
}
