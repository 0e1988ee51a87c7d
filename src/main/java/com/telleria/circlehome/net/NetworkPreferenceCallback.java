/*
 * Network callback that binds the whole process to each network as it becomes available, so later
 * sockets use that network. The context is held weakly, so registering the callback with the
 * system does not keep the context alive. If the context is gone or no ConnectivityManager is
 * available, the callback does nothing.
 */
package com.telleria.circlehome.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.telleria.circlehome.utils.AppLog;

import java.lang.ref.WeakReference;

public class NetworkPreferenceCallback extends ConnectivityManager.NetworkCallback {
    private static final String LOG_TAG = NetworkPreferenceCallback.class.getCanonicalName();

    private WeakReference<Context> contextRef;

    public NetworkPreferenceCallback(Context ctx) {
        setContext(ctx);
    }

    private Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    public void setContext(Context ctx) {
        contextRef = new WeakReference<Context>(ctx);
    }

    @Override
    public void onAvailable(Network network) {
        Context ctx = getContext();
        if(ctx == null) {
            AppLog.logDebug(LOG_TAG, "onAvailable ctx null");
            return;
        }

        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connMgr == null) {
            AppLog.logDebug(LOG_TAG, "onAvailable connMgr null");
            return;
        }

        try {
            // Each onAvailable binds again, so the most recently available network wins. A false
            // result is only logged, and IllegalStateException and NullPointerException are caught
            // and logged at info level.
            boolean result = connMgr.bindProcessToNetwork(network);
            AppLog.logDebug(LOG_TAG, "alwaysPreferNetworks success: "+result+" network: "+connMgr.getNetworkInfo(network));
        } catch (IllegalStateException exc) {
            AppLog.logInfoWithThrowable(LOG_TAG, "alwaysPreferNetworks.NetworkCallback onAvailable illExc", exc);

        } catch (NullPointerException exc) {
            AppLog.logInfoWithThrowable(LOG_TAG, "alwaysPreferNetworks.NetworkCallback onAvailable nullExc", exc);
        }
    }
}
