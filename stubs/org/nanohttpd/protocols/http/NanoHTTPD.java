// Stand-in for the NanoHTTPD 3.0 API (only 2.3.1, package fi.iki.elonen, is served): a facade that
// runs one served NanoHTTPD 2.3.1 server per bound address and hands each request to serve().
package org.nanohttpd.protocols.http;

import org.nanohttpd.protocols.http.response.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public abstract class NanoHTTPD {
    private final List<fi.iki.elonen.NanoHTTPD> servers = new ArrayList<>();

    public NanoHTTPD(String hostname, int port) {
        servers.add(new Server(hostname, port));
    }

    /**
     * Listens on each of addrs at the same port. hostname is not used when addresses are given;
     * an empty array binds to no address at all.
     */
    public NanoHTTPD(String hostname, InetAddress[] addrs, int port) {
        for (InetAddress addr : addrs) {
            servers.add(new Server(addr.getHostAddress(), port));
        }
    }

    public abstract Response serve(IHTTPSession session);

    /** Starts every listener; if one cannot bind, those already started are stopped again. */
    public void start(int timeout, boolean daemon) throws IOException {
        List<fi.iki.elonen.NanoHTTPD> started = new ArrayList<>();
        try {
            for (fi.iki.elonen.NanoHTTPD server : servers) {
                server.start(timeout, daemon);
                started.add(server);
            }
        } catch (IOException e) {
            for (fi.iki.elonen.NanoHTTPD server : started) {
                server.stop();
            }
            throw e;
        }
    }

    public void stop() {
        for (fi.iki.elonen.NanoHTTPD server : servers) {
            server.stop();
        }
    }

    /** True while every listener is running. */
    public boolean isAlive() {
        for (fi.iki.elonen.NanoHTTPD server : servers) {
            if (!server.isAlive()) {
                return false;
            }
        }
        return !servers.isEmpty();
    }

    private final class Server extends fi.iki.elonen.NanoHTTPD {
        Server(String hostname, int port) {
            super(hostname, port);
        }

        @Override
        public fi.iki.elonen.NanoHTTPD.Response serve(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
            return NanoHTTPD.this.serve(new Session(session)).toServed();
        }
    }

    private static final class Session implements IHTTPSession {
        private final fi.iki.elonen.NanoHTTPD.IHTTPSession served;

        Session(fi.iki.elonen.NanoHTTPD.IHTTPSession served) {
            this.served = served;
        }

        @Override
        public String getUri() {
            return served.getUri();
        }

        @Override
        public String getRemoteIpAddress() {
            return served.getRemoteIpAddress();
        }

        @Override
        public String getRemoteHostName() {
            return served.getRemoteHostName();
        }
    }
}
