package diagnostics;

import logging.DefaultLogger;
import logging.Logger;
import logging.LoggerFactory;

/**
 * Kochava class for logging diagnostic information.
 */
public final class KochavaDiagnostics {

    private static final Object lock = new Object();

    /**
     * Singleton instance.
     */
    private static DefaultLogger logger = null;

    public static DefaultLogger getLogger() {
        // Check, lock, then recheck, so LoggerFactory.create runs at most once even when threads
        // race into the lock.
        if (logger == null) {
            synchronized (lock) {
                if (logger == null) {
                    logger = LoggerFactory.create();
                }
            }
        }
        return logger;
    }

    /**
     * Logs a diagnostic debug message with prefix.
     *
     * @param log  The logger to use.
     * @param text The message to send.
     */
    public static void logDebug(Logger log, String text) {
        // Every diagnostic message carries the same prefix; log must not be null.
        log.debug("Kochava Diagnostic - " + text);
    }

    /**
     * Logs a diagnostic info message with prefix.
     *
     * @param log  The logger to use.
     * @param text The message to send.
     */
    public static void logInfo(Logger log, String text) {
        log.info("Kochava Diagnostic - " + text);
    }
}
