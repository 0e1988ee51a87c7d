// Stand-in for the Pushy SDK (it would connect to an outside push service): hands its log lines to
// the listener the app sets.
package me.pushy.sdk.util;

public class PushyLogger {
    private static PushyLogListener listener;

    public interface PushyLogListener {
        void onDebugLog(String message);

        void onErrorLog(String message);
    }

    public static void setLogListener(PushyLogListener logListener) {
        listener = logListener;
    }

    public static void d(String message) {
        PushyLogListener l = listener;
        if (l != null) {
            l.onDebugLog(message);
        }
    }

    public static void e(String message) {
        PushyLogListener l = listener;
        if (l != null) {
            l.onErrorLog(message);
        }
    }
}
