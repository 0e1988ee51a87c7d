// Stand-in for the NanoHTTPD 3.0 API (only 2.3.1, package fi.iki.elonen, is served): the request
// as the app reads it; backed by a served NanoHTTPD 2.3.1 session.
package org.nanohttpd.protocols.http;

public interface IHTTPSession {
    String getUri();

    String getRemoteIpAddress();

    String getRemoteHostName();
}
