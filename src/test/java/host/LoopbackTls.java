package host;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import standin.StandIn;

/**
 * An https MockWebServer on 127.0.0.1 whose certificate the platform trusts. The app's clients
 * are fixed to https and take the platform's trust store, which they read once, when the first
 * client is built (RetrofitUtils keeps one shared client). So install() must run before a test
 * first touches the app's network code; the host's set-up calls it, never the app. The certificate
 * is the loopback stand-in's (StandIn.trustLoopback).
 */
public final class LoopbackTls {
    private static HandshakeCertificates serverCertificates;

    private LoopbackTls() {
    }

    /** Makes the loopback certificate the JVM's trusted one, once per class loader. */
    public static synchronized void install() throws Exception {
        if (serverCertificates == null) {
            serverCertificates = StandIn.trustLoopback();
        }
    }

    /** Starts an https server on 127.0.0.1 at the given port. */
    public static MockWebServer startHttps(int port) throws Exception {
        install();
        MockWebServer server = new MockWebServer();
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return server;
    }
}
