/*
 * Decides whether a router model is supported by looking it up in a static map from model name to
 * support info, and sends two plain HTTP queries to the router. The three model checks share one
 * guard chain: a null model, a model blank after trimming, a missing map or a missing entry all
 * yield false. The two version-aware checks then consult the entry with the installed app's
 * version name. isOnRouter reads a stored router model from the local database. The query methods
 * run through HttpCommand and pass either the raw reply text or the exception message to the
 * QueryCallback.
 */
package com.telleria.circlehome.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.telleria.circlehome.logic.QueryCallback;
import com.telleria.circlehome.model.CircleDbHelper;
import com.telleria.circlehome.ui.CircleHomeApplication;
import com.telleria.circlehome.utils.AppLog;

import gateway.GatewayIpProvider;
import routers.RouterSupportInfo;
import routers.RouterVersionInfo;

import java.util.HashMap;
import java.util.Locale;

@SuppressLint("StaticFieldLeak")
public class RouterUtils extends GatewayIpProvider {

    private static final String TAG = RouterUtils.class.getCanonicalName();

    /**
     * Keyed by model string and looked up with the trimmed model, so matching is exact and
     * case-sensitive. While the map is null, every support check returns false.
     */
    private static HashMap<String, RouterSupportInfo> routerMap;

    //checks if model and firmware are supported
    public static boolean isModelAppSupported2(String model, String appVal) {
        if (model == null) {
            AppLog.logDebug(TAG, "isModelAppSupported null model");
            return false;
        }
        model = model.trim();
        if (model.isEmpty()) {
            AppLog.logDebug(TAG, "isModelAppSupported empty model");
            return false;
        }
        if (routerMap == null) {
            AppLog.logDebug(TAG, "isModelAppSupported empty router map");
            return false;
        }
        RouterSupportInfo ri = routerMap.get(model);
        if (ri == null) {
            AppLog.logDebug(TAG, "isModelAppSupported null mapping for " + model);
            return false;
        } else {
            // Fallback version used when the package lookup fails, so the check still runs.
            String appVersion = "2.0.4";
            try {
                // Any failure here is caught and logged, including a null appContext, and the
                // fallback version is kept.
                PackageInfo pinfo = CircleHomeApplication.appContext.getPackageManager().getPackageInfo("com.telleria.circlehome", 0);
                appVersion = pinfo.versionName;
            } catch (Exception ex) {
                AppLog.logWarningWithThrowable(TAG, "", ex);
            }
            boolean supported = ri.getSupportEntry(appVersion, appVal) != null;
            AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "isModelAppSupported(%s)=%b", model, supported));
            ri.logDetails();
            return supported;
        }
    }

    //checks if model and firmware are supported
    public static boolean isModelNewAppSupported2(String model, String appVal) {
        if (model == null) {
            AppLog.logDebug(TAG, "isModelNewAppSupported null model");
            return false;
        }
        model = model.trim();
        if (model.isEmpty()) {
            AppLog.logDebug(TAG, "isModelNewAppSupported empty model");
            return false;
        }
        if (routerMap == null) {
            AppLog.logDebug(TAG, "isModelNewAppSupported empty router map");
            return false;
        }
        RouterVersionInfo ri = routerMap.get(model);
        if (ri == null) {
            AppLog.logDebug(TAG, "isModelNewAppSupported null mapping for " + model);
            return false;
        } else {
            String appVersion = "2.0.4";
            try {
                PackageInfo pinfo = CircleHomeApplication.appContext.getPackageManager().getPackageInfo("com.telleria.circlehome", 0);
                appVersion = pinfo.versionName;
            } catch (Exception ex) {
                AppLog.logWarningWithThrowable(TAG, "", ex);
            }
            boolean supported = ri.isSupported(appVersion, appVal);
            AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "isModelNewAppSupported(%s)=%b", model, supported));
            return supported;
        }
    }

    // performs only model-based check
    public static boolean isModelSupported2(final String model) {
        if (model == null) {
            AppLog.logDebug(TAG, "isModelSupported null model");
            return false;
        }
        String m = model.trim();
        if (m.isEmpty()) {
            AppLog.logDebug(TAG, "isModelSupported empty model");
            return false;
        }
        if (routerMap == null) {
            AppLog.logDebug(TAG, "isModelSupported empty router map");
            return false;
        }
        RouterSupportInfo ri = routerMap.get(m);
        if (ri == null) {
            AppLog.logDebug(TAG, "isModelSupported null mapping for " + m);
            return false;
        } else {
            AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "isModelSupported(%s)=true", m));
            ri.logDetails();
            return true;
        }
    }

    /**
     * Returns true when the stored "routerModel" value is non-null and non-empty. No trim is
     * applied, so a whitespace-only value counts as being on a router.
     */
    public static boolean isOnRouter(Context c) {
        CircleDbHelper db = CircleDbHelper.getOrCreate(c);
        String routerModel = db.getValue("routerModel");
        boolean isRouter = routerModel != null && !routerModel.isEmpty();
        AppLog.logDebug(TAG, "isOnRouter? " + isRouter);
        return isRouter;
    }

    /**
     * Uses short timeouts (1000 ms to connect, 300 ms to read) on port 7272 without SSL. On
     * success the callback gets the raw body; on failure it gets getMessage, which can be null.
     */
    public static void queryCircleStatus(final QueryCallback resListener) {
        HttpCommand comm = new HttpCommand();
        HttpCommand.Builder commandBuilder = new HttpCommand.Builder();
        commandBuilder.setCommand("/circle/status");
        comm.setHostAddr("routerlogin.net");
        comm.enableSSL(false);
        comm.setPort(7272);
        comm.setUrl(commandBuilder.getCommandStr());
        comm.setConnectTimeout(1000);
        comm.setReadTimeout(300);
        comm.execute(new HttpCommand.HtmlResponseHandler() {
            @Override
            public void handleException(Exception e) {
                AppLog.logErrorWithThrowable(TAG, "query users response exception: ", e);
                resListener.onError(e.getMessage());
            }

            @Override
            public void handleResponse(String html) {
                AppLog.logDebug(TAG, "handleResponse html=" + html);
                resListener.onSuccess(html);
            }

        });
    }

    /**
     * Uses the standard HTTP port with longer timeouts than queryCircleStatus (5000 ms to connect,
     * 2000 ms to read), and reports to the callback in the same way.
     */
    public static void queryCurrentSettings(final QueryCallback resListener) {
        HttpCommand comm = new HttpCommand();
        HttpCommand.Builder commandBuilder = new HttpCommand.Builder();
        commandBuilder.setCommand("/currentsetting.htm");
        comm.setHostAddr("routerlogin.net");
        comm.enableSSL(false);
        comm.setConnectTimeout(5000);
        comm.setReadTimeout(2000);
        comm.setPort(80);
        comm.setUrl(commandBuilder.getCommandStr());
        comm.execute(new HttpCommand.HtmlResponseHandler() {
            @Override
            public void handleException(Exception e) {
                AppLog.logErrorWithThrowable(TAG, "queryCurrentSettings exception: ", e);
                resListener.onError(e.getMessage());
            }

            @Override
            public void handleResponse(String html) {
                AppLog.logDebug(TAG, "queryCurrentSettings html=" + html);
                resListener.onSuccess(html);
            }

        });
    }

}
