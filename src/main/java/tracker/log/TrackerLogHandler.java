package tracker.log;

import android.content.Context;

import com.kochava.tracker.log.LogLevel;

/**
 * Abstract interface to handle logging.
 *
 */
public interface TrackerLogHandler {
    /**
     * @param level Set the current log level.
     */
    void setLogLevel(LogLevel level);

    /**
     * Pass additional information to a log handler.
     *
     * @param context Application context
     * @param kochavaAppId Kochava app Id
     */
    void initialize(final Context context, final String kochavaAppId);
}
