/*
 * Picks a CacheDirective for one load from its sequence number, its success flag and the loaded
 * payload.
 */
package app.fetch;

import payload.Payload;

public interface CacheResolver {
    CacheDirective resolve(final int seq, final boolean success, final Payload data);
}
