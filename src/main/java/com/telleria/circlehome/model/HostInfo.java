package com.telleria.circlehome.model;

/**
 * One backend host from config.json (or a stored override): its name and port. A host given
 * without a port uses 443, the https default.
 */
public class HostInfo {
    private final String host;
    private final int port;

    public HostInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public HostInfo(String host) {
        this(host, 443);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
