// Stand-in for the NanoHTTPD 3.0 API (only 2.3.1, package fi.iki.elonen, is served): the status
// codes the app answers with, mapped onto 2.3.1's.
package org.nanohttpd.protocols.http.response;

import fi.iki.elonen.NanoHTTPD;

public enum Status {
    OK(NanoHTTPD.Response.Status.OK),
    NO_CONTENT(NanoHTTPD.Response.Status.NO_CONTENT),
    TEMPORARY_REDIRECT(NanoHTTPD.Response.Status.TEMPORARY_REDIRECT),
    FORBIDDEN(NanoHTTPD.Response.Status.FORBIDDEN),
    INTERNAL_ERROR(NanoHTTPD.Response.Status.INTERNAL_ERROR);

    final NanoHTTPD.Response.Status served;

    Status(NanoHTTPD.Response.Status served) {
        this.served = served;
    }

    public int getRequestStatus() {
        return served.getRequestStatus();
    }

    public String getDescription() {
        return served.getDescription();
    }
}
