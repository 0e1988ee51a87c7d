/*
 * Singleton Clock backed by the platform: elapsedRealtime counts from boot including sleep,
 * currentTimeMillis is wall time that can jump when the clock is set, and nanoTime is monotonic
 * with an arbitrary origin.
 */
package util;

import android.os.SystemClock;

public class SystemClockImpl implements Clock {
    private static final SystemClockImpl INSTANCE = new SystemClockImpl();

    @Override
    public final long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    @Override
    public final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public final long nanoTime() {
        return System.nanoTime();
    }

    private SystemClockImpl() { }

    public static Clock getInstance() {
        return INSTANCE;
    }
}
