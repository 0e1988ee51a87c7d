package com.tornevan.common.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import app.push.FirebasePushRegistrar;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.Robolectric;

import java.util.List;

import host.AccountScreens;
import host.Device;
import host.Parent;
import host.StandInHost;

/** The declared messaging service posts a push's notification, and a new token is registered with the push host. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTest {
    private static final String REGISTERED = "lastPushRegistrationTimeFirebase";

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void declaredServicePostsPushesAndRegistersNewTokens() throws Exception {
        Parent.signUp("push@example.com", "Passw0rd!x");
        Context context = Device.application();
        FirebasePushRegistrar registrar = new FirebasePushRegistrar(context);
        // Signing in registers this install with the push host.
        assertTrue(AccountScreens.waitFor(() -> registrar.getPreferenceStore(context).getValue(REGISTERED) != null));
        String signInRegistration = registrar.getPreferenceStore(context).getValue(REGISTERED);

        ResolveInfo declared = context.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        assertNotNull(declared);
        Class<? extends Service> service = Class.forName(declared.serviceInfo.name).asSubclass(Service.class);

        Robolectric.buildService(service, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.body", "A new device joined")).create().startCommand(0, 1);
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("A new device joined", shadowOf(posted.get(0)).getContentText().toString());

        FirebaseMessaging.getInstance().deleteToken();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Robolectric.buildService(service, new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .putExtra("token", token)).create().startCommand(0, 2);
        assertTrue(AccountScreens.waitFor(() ->
                !signInRegistration.equals(registrar.getPreferenceStore(context).getValue(REGISTERED))));
    }
}
