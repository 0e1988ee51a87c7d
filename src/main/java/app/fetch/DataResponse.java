/*
 * A Response2 that also exposes the loaded Payload.
 */
package app.fetch;

import payload.Payload;
import remote.Response2;

public interface DataResponse extends Response2 {
    Payload getData();
}
