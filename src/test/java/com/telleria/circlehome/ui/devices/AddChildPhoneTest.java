package com.telleria.circlehome.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telleria.circlehome.model.CacheMediator;
import com.tornevan.circle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Method;

import app.setup.AddDeviceScanActivity;
import app.setup.CaptureActivity;
import host.Device;
import host.KidDevice;
import host.Parent;
import host.StandInHost;

/**
 * A parent adds a child's phone (a second device, over HTTPS) by its QR code and by its
 * pairing code.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AddChildPhoneTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void addsAChildPhoneByQrCodeAndByCode() throws Exception {
        Parent.signUp("parent24@example.com", "Passw0rd!");

        String deviceId = KidDevice.registerPhone("phone24a");
        Activity scan = Device.start(new Intent(Device.application(), CaptureActivity.class));
        assertFalse(scanned(scan, "{\"a\":\"phone24a\"}"));
        assertTrue(scanned(scan, KidDevice.qrText("phone24a", deviceId, "Tablet")));
        KidDevice.settle(300);
        scan.findViewById(R.id.btnAdd).performClick();
        assertEquals(PromptDeviceSetupActivity.class,
                KidDevice.awaitScreen(scan, PromptDeviceSetupActivity.class, 8000).getClass());
        assertNotNull(CacheMediator.getInstance().getCachedDevice(deviceId));

        String second = KidDevice.registerPhone("phone24b");
        Activity entry = Device.start(new Intent(Device.application(), AddDevicesCodeActivity.class));
        Parent.type(entry, R.id.etGoCode, KidDevice.pairingCode("phone24b"));
        assertEquals(PromptDeviceSetupActivity.class,
                KidDevice.awaitScreen(entry, PromptDeviceSetupActivity.class, 8000).getClass());
        assertNotNull(CacheMediator.getInstance().getCachedDevice(second));

        Activity retry = Device.start(new Intent(Device.application(), AddDevicesCodeActivity.class));
        Parent.type(retry, R.id.etGoCode, "ZZ9999");
        KidDevice.settle(2000);
        assertEquals(View.VISIBLE, retry.findViewById(R.id.txtCodeFail).getVisibility());
    }

    /** Hands the scanner a decoded QR text, as its camera decoder does. */
    private static boolean scanned(Activity scanner, String text) throws Exception {
        Method parse = AddDeviceScanActivity.class.getDeclaredMethod("parseQrCode", String.class);
        parse.setAccessible(true);
        return (Boolean) parse.invoke(scanner, text);
    }
}
