// Stand-in for VPNJNI, the Java face of the native VPN filtering engine (libcirclego.so), which is
// not available here. It loads no native code and filters nothing: start/stop only record whether
// a tunnel descriptor was handed over, getRedirectMode reports "no redirect" (-1), and the test and
// log switches are no-ops apart from logging. CircleGoJNI (which extends this class) still tries to
// load the library itself and sets sNativeLibrarySupported from that attempt.
package com.tornevan.circlego.logic;

import logging.Logger;

public class VPNJNI {
    private static final String TAG = "VPNJNI";

    private static volatile int activeFd = -1;
    private static volatile boolean logsEnabled;

    protected VPNJNI() {
    }

    /** Called once per service instance before any start; keeps nothing. */
    public static void initJNI(CircleGoVpnService vpnService) {
        Logger.d(TAG, "initJNI (stand-in, no native engine)");
    }

    /** Hands the tunnel descriptor to the engine; the stand-in only remembers it. */
    public static void start(CircleGoVpnService vpnService, int fd) {
        Logger.d(TAG, "start fd=" + fd + " (stand-in, no packets are processed)");
        activeFd = fd;
    }

    /** Stops the engine for the given descriptor (0 = whatever runs); join is accepted and ignored. */
    public static void stop(CircleGoVpnService vpnService, int fd, boolean join) {
        Logger.d(TAG, "stop fd=" + fd + " join=" + join);
        activeFd = -1;
    }

    /** Index into the redirect URLs of the page last blocked; -1 means no redirect. */
    public static int getRedirectMode() {
        return -1;
    }

    public static void enableLogs(boolean enabled) {
        logsEnabled = enabled;
        Logger.d(TAG, "enableLogs " + enabled);
    }

    public static void runTests() {
        Logger.d(TAG, "runTests: no native engine, nothing to run");
    }
}
