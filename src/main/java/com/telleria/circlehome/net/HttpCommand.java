/*
 * Extends the core HttpCommand with redirect handling, TLS setup and a circuit breaker that can be
 * switched off. handleRedirect acts only when the connection does not follow redirects itself. A
 * 301 becomes a small JSON body naming the new host. A 307 points this command and the stored
 * addresses at the new host and runs the command again. SSL contexts come from
 * SslContextFactory.createTlsContext, with an empty password when none is given.
 */
package com.telleria.circlehome.net;

import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.ui.CircleHomeApplication;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import app.control.FlipControl;
import app.network.NetworkUtils;
import app.storage.SecureStore;

import java.net.HttpURLConnection;
import java.util.Locale;

import javax.net.ssl.SSLContext;

public class HttpCommand extends com.tornevan.core.net.HttpCommand {

    private static final String LOG_TAG = HttpCommand.class.getCanonicalName();


    @Override
    protected String handleRedirect(int result, HttpURLConnection httpConnection) {
        if(result == 301 && !httpConnection.getInstanceFollowRedirects()){
            // Obtain the redirect URL
            String redirectLocation = httpConnection.getHeaderField("Location");
            AppLog.logDebug(LOG_TAG, "perm redirectLocation: " + redirectLocation);
            String redirectHost = redirectLocation.split("/")[2].split(":")[0];
            // Produces {"result":"redirect","redirectLocation":"a.b"}, where the value is the host
            // only, not the full location.
            String resp = String.format(Locale.ENGLISH, "{\n\"%s\":\"%s\",\n\"%s\":\"%s\"\n}", "result", "redirect", "redirectLocation", redirectHost);
            AppLog.logDebug(LOG_TAG, "resp: " + resp);
            return resp;
        }
        else if(result == 307 && !httpConnection.getInstanceFollowRedirects()){
            // Obtain the temp redirect URL
            String redirectLocation = httpConnection.getHeaderField("Location");
            AppLog.logDebug(LOG_TAG, "temp redirectLocation: " + redirectLocation);
            try {
                String redirectHost = redirectLocation.split("/")[2].split(":")[0];
                // The host is set on this command and stored as remoteAddr and circleIpAddr so
                // later commands use it. The command then runs again, and null is returned.
                setHostAddr(redirectHost); // for subsequent commands
                AppLog.logDebug(LOG_TAG, "temp redirectHost: " + redirectHost);
                SecureStore circleDb = CircleMediaDatabase.get(CircleHomeApplication.appContext);
                circleDb.storeValue("remoteAddr", redirectHost);
                circleDb.storeValue("circleIpAddr", redirectHost);
                executeAgain();
                return null;
            }
            catch(Exception exc){
                AppLog.logWarning(LOG_TAG, "error parsing host from "+redirectLocation);
            }
        }
        
        // Any other status, or a redirect the connection already follows, gives null.
        return null;
    }


    @Override
    public SSLContext createSSLContext(byte[] trustedCertificateStoreBytes) {
        return createSSLContext(trustedCertificateStoreBytes, "");
    }


    @Override
    public void setSSLSocketFactory() {
        NetworkUtils.overrideSslSocketFactory();
    }

    @Override
    public SSLContext createSSLContext(byte[] trustedCertificateStoreBytes, String password) {
        return SslContextFactory.createTlsContext(trustedCertificateStoreBytes, password);
    }


    @Override
    public void setCircuitBreaker(FlipControl circuitBreaker) {
        // The breaker is attached only when CircleUtils reports it enabled; otherwise the base
        // class never receives it.
        if(CircleUtils.isCircuitBreakerEnabled(CircleHomeApplication.appContext)) {
            super.setCircuitBreaker(circuitBreaker);
        }
    }
}
