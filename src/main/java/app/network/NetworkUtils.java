/*
 * Answers questions about the device's current connection through Android's connectivity and Wi‑Fi
 * services (SSID, Wi‑Fi address, readiness, VPN interface) and installs a process-wide TLS setup
 * for HttpsURLConnection. overrideSslSocketFactory wraps the platform's default X509 trust manager
 * in a TLS context and replaces the default hostname verifier with customVerifier, keeping the
 * platform verifier in defaultVerifier. customVerifier accepts a host when the platform verifier
 * does, when the leaf certificate's CN equals the host, or when the host equals or is a subdomain
 * of an entry in trustedHosts. For that reason initTrustedHosts must run before any connection
 * reaches the last check.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.tornevan.core.util.Validation;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.cert.X509Certificate;

import logging.Logger;

/**
 * Utility class for obtaining information about the current layer3 network
 */
public class NetworkUtils {
    private static final String TAG = "oe.a";

    /**
     * Plain mutable key/value pair of strings with public fields.
     */
    public static class HostPair {
        public String key;
        public String value;

        public HostPair(String k, String v) {
            this.key = k;
            this.value = v;
        }
    }

    /**
     * Lowercase host suffixes filled by initTrustedHosts; null until that call, and customVerifier
     * iterates it, so it must be initialized first.
     */
    protected static ArrayList<String> trustedHosts;

    /**
     * Built once, by the first overrideSslSocketFactory call that gets past the trust manager
     * setup, and reused by later calls to init each fresh TLS context.
     */
    protected static TrustManager[] wrappedTrustManagers = null;

    /**
     * The platform's verifier, captured by the first complete overrideSslSocketFactory run; while
     * it is null, customVerifier goes straight to its own checks.
     */
    public static HostnameVerifier defaultVerifier = null;
    /**
     * Tries three checks in order and returns true at the first that passes: the platform
     * verifier, the leaf certificate's CN against the host, then the trusted host list; it returns
     * false only if all three fail.
     */
    protected static HostnameVerifier customVerifier = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            Logger.debug(TAG, "verify " + hostname);

            if (defaultVerifier != null && defaultVerifier.verify(hostname, session)) {
                Logger.info(TAG, "verify VERIFIED system default verifier for " + hostname);
                return true;
            }

            Logger.info(TAG, "verify system default false for " + hostname);

            try {
                // getPeerCertificateChain throws SSLPeerUnverifiedException when the peer is
                // unverified; that is logged and control falls through to the trusted host list.
                X509Certificate[] certs = session.getPeerCertificateChain();

                // Only index 0, the leaf, can pass; the rest of the chain is just logged.
                for (int i = 0; i < certs.length; i++) {
                    X509Certificate cert = certs[i];

                    String subjectDn = cert.getSubjectDN().toString();
                    Logger.info(TAG, "verify hostname: " + hostname + " subject: " + subjectDn);

                                        /* check if the leaf cert is issued for this host */
                    if (i == 0 && subjectMatchesHost(subjectDn, hostname)) {
                        Logger.info(TAG, "verify VERIFIED with custom verifier for " + hostname);
                        return true;
                    }
                }
            } catch (SSLPeerUnverifiedException e) {
                Logger.logException(TAG, "", e);
            }


            // Normalizing lets "Api.Host.Example " match entry "host.example": it becomes
            // "api.host.example", which ends with ".host.example". The dot prefix keeps
            // "badhost.example" from matching.
            hostname = hostname.trim();
            hostname = hostname.toLowerCase();
            for (int i = 0; i < trustedHosts.size(); i++) {
                String trustedHost = trustedHosts.get(i);
                if (hostname.equals(trustedHost) || hostname.endsWith("." + trustedHost)) {
                    Logger.info(TAG, "verify VERIFIED matched: " + hostname + " with trusted hostname: " + trustedHost);
                    return true;
                }
            }
            Logger.warn(TAG, "verify FAILED for " + hostname);
            return false;
        }

    };

    /**
     * Splits the DN on commas and compares each trimmed, lowercased part to "cn=" plus the
     * normalized host; for "CN=a.example, O=Org" and host "A.example" the part "cn=a.example"
     * matches. Wildcard names never match, since the comparison is exact.
     */
    private static boolean subjectMatchesHost(String subjectDn, String hostname) {
        String expected = "cn=" + hostname.trim().toLowerCase();
        for (String part : subjectDn.split(",")) {
            if (part.trim().toLowerCase().equals(expected)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return null if it fails
     */
    public static String getWifiSsid(Context context) {
        // Null comes back only for a null context; otherwise the platform's SSID string is passed
        // through as is.
        if(context == null) {
            return null;
        }

        WifiManager mWiFiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = mWiFiManager.getConnectionInfo();
        return connectionInfo.getSSID();
    }

    /* returns the WiFi IP address, or 127.0.0.1 if it is not valid */
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null) {
            // The address is an int that Formatter.formatIpAddress turns into dotted form; when
            // Validation.isValid rejects that string, the loopback fallback below is returned.
            int ip = wifiMgr.getConnectionInfo().getIpAddress();

            String ipAddress = Formatter.formatIpAddress(ip);
            if (Validation.isValid(ipAddress)) {
                return ipAddress;
            }
        }

        return "127.0.0.1";
    }

    /**
     * Replaces the list on each call, so repeated calls reset it rather than adding duplicates.
     * Entries are lowercase because customVerifier compares them with a lowercased host.
     */
    public static void initTrustedHosts() {
        //configure hosts
        trustedHosts = new ArrayList<>();
        trustedHosts.add("homefilter.example");
        trustedHosts.add("taskrewards.example");
        trustedHosts.add("parentsuite.example");
        trustedHosts.add("crashlytics");
        trustedHosts.add("fabric");
        trustedHosts.add("intercom");
        trustedHosts.add("google");
        trustedHosts.add("10.123.234.1");

        //pushy
        trustedHosts.add("pushy");

        //metrics
        trustedHosts.add("amazoncognito.com");
        trustedHosts.add("apptentive.com");
        trustedHosts.add("kochava");
        trustedHosts.add("mixpanel");
        trustedHosts.add("mxpnl");
        trustedHosts.add("amazonaws.com");

        trustedHosts.add("t-online.de");
    }

    public static boolean isInternetAvailable(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // Counts a connection still being set up as available, unlike isNetworkConnected, which
        // needs a fully established one.
        boolean ret = (networkInfo != null && networkInfo.isConnectedOrConnecting());
        Logger.debug(TAG, "internetAvailable " + ret);

        return ret;
    }

    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * if VPN is active on this device.
     */
    public static boolean isVpnActive() {
        // Names of interfaces that are up; a SocketException midway keeps whatever was collected
        // so far, and the result is computed from that partial list.
        List<String> nonFilteredNetworkInterfaces = new ArrayList<String>();

        try {
            Enumeration<NetworkInterface> intf = NetworkInterface.getNetworkInterfaces();
            if (intf == null) {
                return false;
            }

            List<NetworkInterface> interfaces = Collections.list(intf);
            for (NetworkInterface networkInterface : interfaces) {
                // Down interfaces are skipped, so an inactive tunnel does not count, and only the
                // exact name "tun0" makes the result true.
                if (networkInterface.isUp()) {
                    String name = networkInterface.getName();
                    Logger.debug(TAG, "Adding " + name);
                    nonFilteredNetworkInterfaces.add(name);
                }
            }
        } catch (SocketException e) {
            Logger.debug(TAG, e.getMessage());
        }

        /* if there's a tun interface, then traffic is being routed through a secondary network */
        boolean ver = (nonFilteredNetworkInterfaces.contains("tun0"));

        Logger.debug(TAG, "isVPNActive " + ver);

        return ver;
    }

    public static boolean isWifiReady(Context context) {
        if (context == null) {
            return false;
        }

        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();

        SupplicantState supState = wifiInfo.getSupplicantState();

        Logger.debug(TAG, "isWiFiReady " + supState.toString() + ", " + dhcpInfo.toString());

        // Ready means the supplicant reached COMPLETED and DHCP supplied a non-zero address; an
        // associated link still waiting on DHCP reports false.
        return (supState == SupplicantState.COMPLETED)
                && (dhcpInfo.ipAddress != 0);
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiMgr != null && wifiMgr.isWifiEnabled();
    }

    public static synchronized void overrideSslSocketFactory() {
        /* this will override the default SSL socket factory and hostname verifier
        * used by HttpsURLConnection. Commands run it on several threads at once: one at a time,
        * so defaultVerifier is read from the platform before customVerifier replaces it.
        */

        Logger.debug(TAG, "Overriding SSL socket factory");

            /* this is a once shot (keeps a static reference to the wrapped system default SSL trust manager.
             * that it copies but does not override */
        if (wrappedTrustManagers == null) {
            Logger.debug(TAG, "setSSLSocketFactory init sWrappedTrustManagers");
            TrustManagerFactory trustManagerFactory;
            try {
                trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            } catch (NoSuchAlgorithmException e1) {
                Logger.logException(TAG, "", e1);
                // Each early return leaves wrappedTrustManagers null and the HttpsURLConnection
                // defaults untouched, so a later call retries the whole setup.
                return;
            }
            try {
                // A null KeyStore makes the factory use the platform's default trusted CAs; its
                // first manager is then cast to X509TrustManager and wrapped.
                trustManagerFactory.init((KeyStore) null);
            } catch (KeyStoreException e1) {
                Logger.logException(TAG, "", e1);
                return;
            }
            final TrustManager[] currTrustManagers = trustManagerFactory.getTrustManagers();
            final X509TrustManager defaultTrustManager = (X509TrustManager) currTrustManagers[0];

            wrappedTrustManagers = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
                            // A rejection of a client chain is logged and not rethrown, so the
                            // caller of checkClientTrusted sees it as accepted.
                            try {
                                defaultTrustManager.checkClientTrusted(chain, authType);
                            } catch (CertificateException e) {
                                Logger.error(TAG, "checkClientTrusted error ", e);
                            }
                        }

                        @Override
                        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
                            try {
                                defaultTrustManager.checkServerTrusted(chain, authType);
                            } catch (CertificateException e) {
                                // reject the untrusted chain
                                Logger.debug(TAG, "checkServerTrusted error " + e.getMessage());
                                throw e;
                            }
                        }

                        @Override
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            // Delegates so the context reports the same accepted issuers as the
                            // platform manager.
                            return defaultTrustManager.getAcceptedIssuers();
                        }
                    }
            };
        }

        SSLContext sc;
        try {
            // A new context is built on every call, but all of them share the same wrapped trust
            // manager; a failure here returns before either default is changed.
            sc = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            Logger.logException(TAG, "", e);
            return;
        }
        try {
            sc.init(null, wrappedTrustManagers, null);
        } catch (KeyManagementException e) {
            Logger.logException(TAG, "", e);
            return;
        }

        // Read only once and before setDefaultHostnameVerifier below; on a later call the platform
        // default would already be customVerifier, which would then call itself.
        if (defaultVerifier == null) {
            // the platform's check, which customVerifier asks first
            defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }
        // Both settings are process-wide and apply to HttpsURLConnection instances created
        // afterwards.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(customVerifier);
    }

    public static boolean setWifiEnabled(Context context, boolean enabled) {
        WifiManager wifiMgr = (WifiManager)
                context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // False when the service is missing; otherwise the platform's own result for the request.
        return wifiMgr != null && wifiMgr.setWifiEnabled(enabled);
    }
}
