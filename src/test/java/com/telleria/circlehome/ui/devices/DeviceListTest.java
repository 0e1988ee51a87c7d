package com.telleria.circlehome.ui.devices;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.telleria.circlehome.ui.HomeActivity;
import com.tornevan.circle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.KidDevice;
import host.Parent;
import host.StandInHost;

/** The devices section lists the account's devices by the names the phones gave. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceListTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void devicesSectionListsTheChildPhones() throws Exception {
        Parent.signUp("parent21@example.com", "Passw0rd!");
        KidDevice.addPhoneByCode("phone21a", "Mia's phone");
        KidDevice.addPhoneByCode("phone21b", "Leo's tablet");
        Activity home = Device.start(new Intent(Device.application(), HomeActivity.class));
        KidDevice.settle(2000);
        home.findViewById(R.id.imgDevices).performClick();
        KidDevice.settle(2000);
        String screen = Device.describe(home);
        assertTrue(screen, screen.contains("Mia's phone") && screen.contains("Leo's tablet"));
    }
}
