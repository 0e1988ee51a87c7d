/*
 * How a response may be cached: maximum age, stale use, or no storing.
 */
package app.fetch;

public interface CacheDirective {
    long getMaxAge();

    boolean allowsStale();

    boolean isNoStore();
}
