/*
 * Loads a URI through BaseDataSource.fetch and wraps the outcome in a DataResponse whose caching
 * fields come from a caller-supplied CacheResolver. Each load records its timing, URL, response
 * and any error in a trace MediaItem that travels with the response. Loads are synchronized on the
 * instance, so one source runs one load at a time.
 */
package app.fetch;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import payload.MediaItem;
import payload.Payload;
import payload.PayloadFactory;
import payload.TraceFactory;
import remote.BaseDataSource;
import util.Clock;
import util.StringUtils;

public final class UriDataSource extends BaseDataSource implements DataSource {
    private UriDataSource(final Context pcontext, final Uri puri, final Payload payload) {
        super(pcontext, puri, payload);
    }

    @Override
    public synchronized DataResponse load(final int seq, final CacheResolver cacheResolver) {
        // Uses a default timeout of 20000 ms.
        return loadWithTimeout(seq, 20000, cacheResolver);
    }

    public synchronized DataResponse loadWithTimeout(final int seq, final int timeoutMs, final CacheResolver cacheResolver) {
        final long startTs = Clock.now();
        final MediaItem log = TraceFactory.create();
        // Stays this empty payload if fetch throws, so both the failure path and the trace see it.
        Payload response = PayloadFactory.fromString("");

        try {
            response = BaseDataSource.fetch(log, context, uri, payload, flags, timeoutMs);
        } catch (final IOException e) {
            log.putString("error", StringUtils.defaultIfNull(e.getMessage(), ""));
            log.putString("stacktrace", StringUtils.defaultIfNull(Log.getStackTraceString(e), ""));

            // The return value is computed before finally runs, so buildResult gets the trace
            // before the duration, url and response entries are added.
            return buildResult(seq, cacheResolver, Clock.now() - startTs, log, false, response);
        } finally {
            log.putValue("duration", Clock.formatDuration(Clock.now() - startTs));
            log.putString("url", uri.toString());
            log.putPayload("response", response);
        }

        return buildResult(seq, cacheResolver, Clock.now() - startTs, log, true, response);
    }

    private DataResponse buildResult(final int seq, final CacheResolver cacheResolver, final long duration, final MediaItem log, final boolean success, final Payload response) {
        final CacheDirective directive = cacheResolver.resolve(seq, success, response);
        if (directive.isNoStore()) {
            return ResponseImpl.success(duration, log, response);
        }
        // A negative max age, as from CachePolicy.allowStaleAnyAge, is replaced by maxAgeFor(seq).
        if (directive.getMaxAge() < 0L) {
            return ResponseImpl.failure(duration, directive.allowsStale(), maxAgeFor(seq), log);
        }
        return ResponseImpl.failure(duration, directive.allowsStale(), directive.getMaxAge(), log);
    }

    public static DataSource create(final Context context, final Uri uri) {
        // Same as createWithPayload with a null payload.
        return new UriDataSource(context, uri, null);
    }

    public static DataSource createWithPayload(final Context context, final Uri uri, final Payload payload) {
        return new UriDataSource(context, uri, payload);
    }
}
