/*
 * Loads the native library once, when the class is first used, and records in a public flag
 * whether loading succeeded so callers can skip native work where it failed. init then hands the
 * VPN service to the parent class's JNI setup.
 */
package com.tornevan.circlego.logic;

import logging.Logger;

public class CircleGoJNI extends VPNJNI
{
    private static final String TAG = CircleGoJNI.class.getCanonicalName();
    public static boolean sNativeLibrarySupported;

    static {
        final String TAG = CircleGoJNI.class.getCanonicalName();
        try {
            Logger.w(TAG, "Attempting to load libcirclego.so");
            // An UnsatisfiedLinkError is caught instead of propagating, so class loading still
            // succeeds on devices without the library.
            System.loadLibrary("circlego");
            sNativeLibrarySupported = true;
        } catch (UnsatisfiedLinkError e) {
            Logger.logException(CircleGoJNI.TAG, "Could not load libcirclego.so", e);
            sNativeLibrarySupported = false;
        }
    }

    public static void init(final CircleGoVpnService vpnService)
    {
        Logger.d(CircleGoJNI.TAG, "init googlePlay jni");
        VPNJNI.initJNI(vpnService);
    }
}
