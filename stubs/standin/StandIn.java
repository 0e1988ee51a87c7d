// Stands in, on 127.0.0.1 only, for the app's cloud hosts (the config.json hosts: register, auth,
// VC, account, gomi, push, location, appinfo, mycircle and the rest) and for the home hardware's
// LAN API (https port 4567) and its UDP ping reply (port 4445). Not the real service: a plain
// in-memory stand-in so the app's own clients and parsers can run. Started by the host side
// (tests) before the app's network code runs; never by the app.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StandIn {
    /** Ports of src/main/assets/config.json (the same for every environment). */
    static final Map<Integer, String> CLOUD_PORTS = new LinkedHashMap<>();
    static {
        String[] names = {"auth", "vc", "gomi", "push", "location", "download", "appinfo", "mycircle",
                "register", "urldb", "redirect", "redirect_cert", "history_buff", "platform_builder",
                "account", "cognito", "cognito_v2", "aura"};
        for (int i = 0; i < names.length; i++) {
            CLOUD_PORTS.put(18081 + i, names[i]);
        }
    }
    /** The app gives the stored VC host port 443, and fixes 443 for register, appinfo and the mycircle page. */
    static final int HTTPS_DEFAULT_PORT = 443;
    /** Fixed in the app's hardware client (CompatibilityTransport.HwServiceBuilder). */
    static final int HW_PORT = 4567;
    /** Fixed in the app's BroadcastPinger. */
    static final int PING_PORT = 4445;
    /** Marks, across Robolectric's class loaders, that a stand-in already serves these ports. */
    private static final String RUNNING = "standin.running";
    /** The loopback certificate and its key (PEM), made once per JVM. */
    private static final String CERTIFICATE = "standin.certificate";

    private static final List<HttpsServer> servers = new ArrayList<>();
    private static ExecutorService executor;
    private static DatagramSocket pingSocket;
    private static Thread pingThread;
    private static boolean started;
    private static Cloud cloud;
    private static Hardware hardware;

    private StandIn() {
    }

    /**
     * Starts every host (idempotent) and makes this JVM trust the stand-in's certificate through
     * the javax.net.ssl.trustStore properties, read when the app builds its first client.
     */
    public static synchronized void start() {
        if (started || System.getProperty(RUNNING) != null) {
            return;
        }
        try {
            HttpsConfigurator tls = new HttpsConfigurator(trustLoopback().sslContext());
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "standin-http");
                thread.setDaemon(true);
                return thread;
            });
            hardware = new Hardware();
            cloud = new Cloud(hardware);
            // Every cloud port answers every cloud path: the paths of the hosts do not clash, and
            // some app clients reach a host on another host's port (or on 443).
            for (int port : CLOUD_PORTS.keySet()) {
                serve(port, tls, cloud::handle);
            }
            try {
                serve(HTTPS_DEFAULT_PORT, tls, cloud::handle);
            } catch (IOException e) {
                // Without the right to bind 443: the stored VC host, register, appinfo and the
                // mycircle page stay unserved.
            }
            serve(HW_PORT, tls, hardware::handle);
            startPingReply();
            started = true;
            System.setProperty(RUNNING, "true");
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in did not start", e);
        }
    }

    /**
     * Test-only: a test's own code calls this to try paid jobs behind the premium gate. Nothing in
     * the app, the start command or the stand-in's HTTP API calls it.
     */
    public static synchronized void markPaidForTest(String email) {
        cloud.markPaidForTest(email, 0);
    }

    /**
     * Test-only, as above; the account also holds this many active, auto-renewing store
     * subscriptions (bought now, for a year), which the app reads at its next sign-in.
     */
    public static synchronized void markPaidForTest(String email, int subscriptions) {
        cloud.markPaidForTest(email, subscriptions);
    }

    /**
     * Test-only: the admin tokens issued so far stop working, as when they expire, so the app's next
     * call is answered 401. Nothing in the app, the start command or the HTTP API calls it.
     */
    public static synchronized void expireAdminTokensForTest() {
        cloud.expireAdminTokensForTest();
    }

    /**
     * The host's or a test's part, as the home network would be: a Wi-Fi network in the
     * hardware's range, with its key ("" for an open one) and signal (dBm).
     */
    public static synchronized void addWifiNetwork(String ssid, String key, int signal) {
        hardware.addNetwork(ssid, key, signal);
    }

    /** The host's or a test's part: a device (MAC address, host name) joins the hardware's network. */
    public static synchronized void joinHardwareNetwork(String mac, String hostname) {
        hardware.addDevice(mac, hostname);
    }

    /** The name of the hardware's own hotspot, as its label shows it. */
    public static synchronized String hardwareHotspot() {
        return hardware.hotspotName();
    }

    /** The host's or a test's part: the hardware plugged into (or pulled from) power. */
    public static synchronized void powerHardware(boolean on) {
        hardware.setPowered(on);
    }

    /** The host's or a test's part: the hardware's Ethernet cable to the router, in or out. */
    public static synchronized void cableHardware(boolean cabled) {
        hardware.setWired(cabled);
    }

    /**
     * Plays the part of the account's filtering device (its home hardware or a child device's own
     * filter), which the stand-in cannot see: a test or the host calls this to say that a device
     * visited a site or platform of the filter catalogue (category: a catalogue id, category or
     * platform) at time (epoch milliseconds) for some minutes. The stand-in builds usage and
     * history from these visits; nothing in the app or the stand-in's HTTP API calls it.
     */
    public static synchronized void recordVisit(String email, String device, String site, int category,
            long time, int minutes) {
        try {
            cloud.recordVisit(email, device, site, category, time, minutes);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The pushes the cloud sent to one device, named by its push token or its kid device id, taken
     * from the outbox: what a push service hands that device. The host delivers them.
     */
    public static synchronized List<Map<String, String>> takePushes(String... addresses) {
        return cloud.takePushes(java.util.Arrays.asList(addresses));
    }

    /** Stops what this class loader started. */
    public static synchronized void stop() {
        for (HttpsServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        if (pingSocket != null) {
            pingSocket.close();
            pingSocket = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (started) {
            System.clearProperty(RUNNING);
        }
        started = false;
    }

    interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    private static void serve(int port, HttpsConfigurator tls, Handler handler) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(tls);
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, "{\"result\":\"fail\",\"error\":\"" + e + "\"}");
            } finally {
                exchange.close();
            }
        });
        server.start();
        servers.add(server);
    }

    /**
     * Makes the loopback certificate the JVM's trusted one (read when the app builds its first
     * client) and returns it as a server's handshake certificates; the host's own loopback servers
     * use it too.
     */
    public static HandshakeCertificates trustLoopback() throws Exception {
        HeldCertificate certificate = certificate();
        trustCertificate(certificate);
        return new HandshakeCertificates.Builder().heldCertificate(certificate).build();
    }

    /**
     * One certificate per JVM, kept across stop/start and class loaders: app clients built
     * earlier keep trusting it.
     */
    private static HeldCertificate certificate() {
        String pem = System.getProperty(CERTIFICATE);
        if (pem != null) {
            return HeldCertificate.decode(pem);
        }
        HeldCertificate certificate = new HeldCertificate.Builder()
                // The app's HttpsURLConnection hostname verifier accepts a peer whose subject
                // names circle (NetworkUtils.customVerifier); OkHttp checks the SANs.
                .commonName("standin.circle.loopback")
                .addSubjectAlternativeName("127.0.0.1")
                .addSubjectAlternativeName("localhost")
                // The app's router compatibility test host; the host resolves it to this machine.
                .addSubjectAlternativeName("allowed.connectivity-test.example")
                .build();
        System.setProperty(CERTIFICATE, certificate.certificatePem() + certificate.privateKeyPkcs8Pem());
        return certificate;
    }

    private static void trustCertificate(HeldCertificate certificate) throws Exception {
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("standin", certificate.certificate());
        File file = File.createTempFile("standin-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, "standin".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Answers every "ping" datagram on 127.0.0.1:4445 with "pong", as the hardware does. */
    private static void startPingReply() throws SocketException, IOException {
        pingSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PING_PORT));
        final DatagramSocket socket = pingSocket;
        pingThread = new Thread(() -> {
            byte[] buffer = new byte[256];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                    if (message.startsWith("ping") && hardware.isPowered()) {
                        byte[] pong = "pong".getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(pong, pong.length, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // closed by stop(), or a stray packet
                }
            }
        }, "standin-ping");
        pingThread.setDaemon(true);
        pingThread.start();
    }

    // --- small HTTP helpers shared by the hosts ---

    static Map<String, String> query(HttpExchange exchange) {
        return parseForm(exchange.getRequestURI().getRawQuery());
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    static void reply(HttpExchange exchange, int code, String json) throws IOException {
        replyTyped(exchange, code, "application/json", json);
    }

    static void replyTyped(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
