// Stand-in for the NanoHTTPD 3.0 API (only 2.3.1, package fi.iki.elonen, is served): a thin
// wrapper around a served NanoHTTPD 2.3.1 response.
package org.nanohttpd.protocols.http.response;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;

public class Response {
    private final NanoHTTPD.Response served;

    private Response(NanoHTTPD.Response served) {
        this.served = served;
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, String txt) {
        return new Response(NanoHTTPD.newFixedLengthResponse(status.served, mimeType, txt));
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, InputStream data, long totalBytes) {
        return new Response(NanoHTTPD.newFixedLengthResponse(status.served, mimeType, data, totalBytes));
    }

    public void addHeader(String name, String value) {
        served.addHeader(name, value);
    }

    /** The 2.3.1 response this wraps, for the server facade to send. */
    public NanoHTTPD.Response toServed() {
        return served;
    }
}
