/*
 * Immutable CacheDirective values, created only through the four static factories.
 */
package app.fetch;

public final class CachePolicy implements CacheDirective {
    private final long maxAge;
    private final boolean allowStale;
    private final boolean noStore;

    /**
     * Arguments come in the order noStore, allowStale, maxAge.
     */
    private CachePolicy(final boolean nst, final boolean stl, final long ma) {
        noStore = nst;
        allowStale = stl;
        maxAge = ma;
    }

    @Override
    public long getMaxAge() {
        return maxAge;
    }

    @Override
    public boolean allowsStale() {
        return allowStale;
    }

    @Override
    public boolean isNoStore() {
        return noStore;
    }

    public static CacheDirective defaultPolicy() {
        return new CachePolicy(false, false, 0L);
    }

    public static CacheDirective allowStaleAnyAge() {
        // -1 stands for any age; UriDataSource replaces a negative max age with maxAgeFor(seq).
        return new CachePolicy(false, true, -1L);
    }

    public static CacheDirective cacheWithMaxAge(final long maxAge) {
        // Negative ages are clamped to zero, e.g. -5 becomes 0, and stale use is always allowed.
        return new CachePolicy(false, true, Math.max(0L, maxAge));
    }

    public static CacheDirective noStorePolicy() {
        return new CachePolicy(true, false, 0L);
    }
}
