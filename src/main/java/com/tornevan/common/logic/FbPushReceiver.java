/*
 * Routes each incoming Firebase message through a fixed order of checks. First come the
 * data-payload checks: a device-update broadcast, a location response that ends handling, and a
 * support URL kept for the notification. Then Intercom pushes are handed to the Intercom client.
 * Next, "mp_message" pushes go to the parent class unless a valid Go token is present. Finally a
 * notification is posted when the message carries one. With a valid Go token, handling then
 * continues in handleCgMessage, which serves location requests, starts the watchdog and, on an
 * interactive device, check-in work.
 */
package com.tornevan.common.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.tornevan.circlego.logic.WatchdogHelper;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Map;

import app.device.AuthPrefs;
import app.device.DeviceHelper;

public class FbPushReceiver extends FbPushService {
    private static final String TAG = FbPushReceiver.class.getCanonicalName();
    /**
     * One static client is shared by every instance to recognise Intercom pushes and pass them on.
     */
    private static final IntercomPushClient intercomClient = new IntercomPushClient();

    /**
     * Called when message is received.
     *
     * @param message The message.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        AppLog.logDebug(TAG, "MESSAGE RECEIVED! -------------------");
        AppLog.logDebug(TAG, "Type: " + message.getMessageType() );
        AppLog.logDebug(TAG, "From: " + message.getFrom());

// Get the data payload, if available
        Map<String,String> data = message.getData();
        Context context = getApplicationContext();
        // This flag both drops "mp_message" pushes and sends the rest of the message on to
        // handleCgMessage.
        boolean isKidApp = CircleUtils.hasValidGoToken(context);
        // Bit 1 records that the message carries a notification part.
        int notificationFlags = 0;
        // Always passed to the notification. It gets extras and an action only for a new-device
        // payload.
        Intent parentIntent = new Intent();
        Intent extIntent = null;

        if ((data != null) && (data.size() > 0)) {
            AppLog.logDebug(TAG, "Message data payload: " + message.getData());
            String payloadDevices = data.get("devices");
            if (payloadDevices != null) {
                AppLog.logDebug(TAG, "payload: " + payloadDevices);
                // Only a devices value ending in "newdevice" is broadcast. Any other value is just
                // logged.
                if (payloadDevices.endsWith("newdevice")) {
                    parentIntent.putExtra("devices", payloadDevices);
                    parentIntent.setAction("com.telleria.circlehome.ACTION_NOTIFYDEVICEUPDATED");
                    CircleUtils.notifyDeviceUpdated(context, parentIntent);
                }
            }
            String payloadAction = data.get("action");
            if (payloadAction != null) {
                AppLog.logDebug(TAG, "action: " + payloadAction);
                // The action is split on "|", and the first field is the type. For example,
                // "location_response|x|y" gives ["location_response","x","y"], and the whole array
                // goes to buildLocationIntent.
                String[] sa = payloadAction.split("\\|");
                String locReqType = sa[0];
                AppLog.logDebug(TAG, "locReqType: " + locReqType);
                if (locReqType.equalsIgnoreCase("location_response")) {
                    Intent liIntent = CircleUtils.buildLocationIntent(sa);
                    CircleUtils.notifyLocationUpdated(context, liIntent);
                    // Returning here means a location response never reaches Intercom, mp
                    // handling, the notification or handleCgMessage.
                    return;
                }
            }
            String payloadSupport = data.get("supporturl");
            if (payloadSupport != null) {
                AppLog.logDebug(TAG, "support action: " + payloadSupport);
                // The view intent is used only if a notification is posted below. Otherwise it is
                // dropped.
                extIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(payloadSupport));
            }
        }

        if (intercomClient.isIntercomPush(data)) {
            intercomClient.handlePush(getApplication(), data);
            return;
        }

        boolean isMeetAppPush = data.containsKey("mp_message");
        if (isMeetAppPush) {
            AppLog.logDebug(TAG, "onMessageReceived found mp message");
            if (isKidApp) {
                // reject incoming mp msgs for CG
                AppLog.logDebug(TAG, "onMessageReceived mp isKidApp, return early");
                return;
            }
            // FbPushService does not override onMessageReceived, so this reaches
            // FirebaseMessagingService's own implementation.
            super.onMessageReceived(message);
            return;
        }

        String notificationBody = "";
        if (message.getNotification() != null) {
            notificationFlags |= 1;
            notificationBody = message.getNotification().getBody();
            AppLog.logDebug(TAG, "Message Notification Body: "+notificationBody);
        }

        AppLog.logDebug(TAG, "onMessageReceived notificationFlags="+notificationFlags);
        if ((notificationFlags & 1) != 0) {
            AppLog.logDebug(TAG, "onMessageReceived Showing notification");
            // extIntent stays null unless the payload had a "supporturl" entry.
            UiHelper.postNotification(context, notificationBody, parentIntent, extIntent);
        }

        if (isKidApp) {
            handleCgMessage(message);
        }
    }


    /**
     * Handles messages for a device holding a Go token. A location request starts the location
     * service and ends handling. Otherwise the method shows any notification body, starts the
     * watchdog when a Go token is stored, and starts check-in work only while the device is
     * interactive.
     */
    private void handleCgMessage(RemoteMessage message) {
        AppLog.logWarning(TAG, "CG MESSAGE RECEIVED! -------------------");
        AppLog.logDebug(TAG, "CG MESSAGE RECEIVED! -------------------");
        AppLog.logDebug(TAG, "Type: " + message.getMessageType() );
        AppLog.logDebug(TAG, "From: " + message.getFrom());

// Get the data payload, if available
        Map<String,String> data = message.getData();
        int notificationFlags = 0;

        if (message.getData().size() > 0) {
            AppLog.logWarning(TAG, "onMessageReceived datamsg");
            AppLog.logDebug(TAG, "Message data payload: " + message.getData());
            String checkinValue = data.get("checkin");
            if (checkinValue != null) {
                if ("true".equalsIgnoreCase(checkinValue)) {
                    // Bit 2 is set when "checkin" equals "true" in any case. It only affects a log
                    // line below.
                    notificationFlags |= 2;
                }
            }
            String payloadAction = data.get("action");
            AppLog.logDebug(TAG, "payload: " + payloadAction);
            if (payloadAction != null) {
                String[] sa = payloadAction.split("\\|");
                String locReqType = sa[0];
                AppLog.logDebug(TAG, "locReqType: " + locReqType);
                if (locReqType.equalsIgnoreCase("location_request")) {
                    // A location_request action must carry a device id after the "|", as in
                    // "location_request|abc", which gives "abc".
                    String deviceId = sa[1];
                    Context context = getApplicationContext();
                    CircleUtils.startLocationService(context, deviceId);
                    return;
                }
            }
        }

        String notificationBody = "";
        if (message.getNotification() != null) {
            notificationFlags |= 1;
            notificationBody = message.getNotification().getBody();
            AppLog.logDebug(TAG, "Message Notification Body: "+notificationBody);
        }

        Context context = getApplicationContext();
        String g_token = AuthPrefs.getGoToken(context);
        // A null or empty Go token skips the watchdog, but the notification and check-in steps
        // below still run.
        if ((g_token != null) && !g_token.isEmpty()) {
            AppLog.logDebug(TAG, "onMessageReceived Scheduling CheckInService");
            WatchdogHelper.startWatchdog(context, true, true);
        }

        AppLog.logDebug(TAG, "onMessageReceived notificationFlags="+notificationFlags);
        if ((notificationFlags & 1) != 0) {
            AppLog.logDebug(TAG, "onMessageReceived Showing notification");
            UiHelper.showNotification(context, notificationBody);
        }
        if ((notificationFlags & 2) != 0) {
            AppLog.logDebug(TAG, "onMessageReceived check in data push received");
        }
        boolean isInteractive = DeviceHelper.isInteractive(context);
        // Check-in work starts only while the device is interactive, so a push received with the
        // screen off starts none.
        if (isInteractive) {
            AppLog.logDebug(TAG, "onMessageReceived Starting CheckInService");
            WatchdogHelper.startCheckInWork(context);
        }
    }
}
