package host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * An https MockWebServer on 127.0.0.1 whose certificate the platform trusts. The app's clients
 * are fixed to https and take the platform's trust store, which they read once, when the first
 * client is built (RetrofitUtils keeps one shared client). So install() must run before a test
 * first touches the app's network code; the host's set-up calls it, never the app.
 */
public final class LoopbackTls {
    private static HandshakeCertificates serverCertificates;

    private LoopbackTls() {
    }

    /** Makes one loopback certificate the JVM's trust store, once per class loader. */
    public static synchronized void install() throws IOException, GeneralSecurityException {
        if (serverCertificates != null) {
            return;
        }
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("127.0.0.1")
                .build();
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("loopback", certificate.certificate());
        File file = File.createTempFile("loopback-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, "loopback".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "loopback");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
    }

    /** Starts an https server on 127.0.0.1 at the given port. */
    public static MockWebServer startHttps(int port) throws IOException, GeneralSecurityException {
        install();
        MockWebServer server = new MockWebServer();
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return server;
    }
}
