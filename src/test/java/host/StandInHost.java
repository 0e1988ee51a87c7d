package host;

import standin.StandIn;

/**
 * Brings up the loopback stand-in (stubs/standin) for a run and points the app's settings for the
 * home hardware at this machine, before the app's network code first runs.
 */
public final class StandInHost {
    private StandInHost() {
    }

    public static void start() {
        System.setProperty("circle.ping.address", "127.0.0.1");
        System.setProperty("circle.hw.address", "127.0.0.1");
        AndroidKeyStoreStandIn.install();
        StandIn.start();
    }
}
