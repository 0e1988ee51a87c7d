package com.tornevan.circlego.net;

import android.content.Context;

import com.telleria.circlehome.logic.ReceiverRegistry;

/**
 * Network set-up of the kid dashboard: the device is reported again whenever Wi-Fi comes up.
 */
public class NetworkInit {
    public static void initialize(Context context) {
        ReceiverRegistry.registerNetworkCallback(context);
    }
}
