/*
 * A success carries the loaded payload with stale false and max age 0. A failure carries the stale
 * flag and max age plus an empty payload that getData refuses to return.
 */
package app.fetch;

import payload.MediaItem;
import payload.Payload;
import payload.PayloadFactory;
import remote.BaseResponse;

final class ResponseImpl extends BaseResponse implements DataResponse {
    private final Payload data;

    private ResponseImpl(final boolean success,
                         final boolean stale,
                         final long maxAge,
                         final long duration,
                         final MediaItem metaData,
                         final Payload data) {
        super(success, stale, maxAge, duration, metaData);

        this.data = data;
    }

    @Override
    public Payload getData() {
        // Callers must check isSuccess first; on failure this throws instead of handing back the
        // placeholder payload.
        if (!isSuccess()) {
            throw new IllegalStateException("Data not accessible on failure.");
        }

        return data;
    }

    static DataResponse success(final long duration,
                                final MediaItem metaData,
                                final Payload data) {
        return new ResponseImpl(true, false, 0, duration, metaData, data);
    }

    static DataResponse failure(final long duration,
                                final boolean stale,
                                final long maxAge,
                                final MediaItem metaData) {
        return new ResponseImpl(false, stale, maxAge, duration, metaData, PayloadFactory.fromString(""));
    }
}
