// Stand-in for the Firebase Crashlytics SDK (not served here): keeps the breadcrumb log, keys and
// the recorded non-fatals in memory (a test reads them) and records nothing remotely.
package com.google.firebase.crashlytics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
    /** Crashlytics keeps the last 64 KB of log messages; this keeps about as many characters. */
    private static final int MAX_LOG_CHARS = 64 * 1024;
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final ArrayDeque<String> logLines = new ArrayDeque<>();
    private int logChars;
    private final Map<String, String> customKeys = new HashMap<>();
    private String userId = "";
    private final List<Throwable> nonFatals = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String message) {
        String line = String.valueOf(message);
        logLines.addLast(line);
        logChars += line.length();
        while (logChars > MAX_LOG_CHARS && logLines.size() > 1) {
            logChars -= logLines.removeFirst().length();
        }
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable != null) {
            nonFatals.add(throwable);
        }
    }

    /** The non-fatals recorded so far, as the Crashlytics console would list them. */
    public synchronized List<Throwable> nonFatalsForTest() {
        return new ArrayList<>(nonFatals);
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier == null ? "" : identifier;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void setCustomKey(String key, int value) {
        customKeys.put(key, Integer.toString(value));
    }
}
