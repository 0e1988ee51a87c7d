/*
 * Builds a plain TLS SSLContext, or returns null when the platform cannot provide or initialize
 * one.
 */
package com.telleria.circlehome.net;

import com.telleria.circlehome.utils.AppLog;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class SslContextFactory {
    private static final String tag = "com.telleria.circlehome.net.s";

    public static SSLContext createTlsContext(byte[] certificateKey, String name) {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null arguments make the context use the default key managers, trust managers and
            // random source.
            sslContext.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            AppLog.logDebugWithThrowable(tag, "NoSuchAlgorithmException", e);
            // Callers must handle a null result; the exception is only logged at debug level.
            return null;
        } catch (KeyManagementException e) {
            AppLog.logDebugWithThrowable(tag, "KeyManagementException", e);
            return null;
        }
        return sslContext;
    }
}
