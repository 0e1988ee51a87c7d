package com.telleria.circlehome.net;

import android.content.Context;

import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.core.util.Validation;
import app.control.ErrorRateBreaker;
import app.control.LifecycleComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for creating a command with the correct API version for dealing with the circle server.
 */
public abstract class CircleCommandFactory {

    public static final String LOG_TAG = "com.telleria.circlehome.net.g";

    /**
     * One policy list shared by both factories when they request per-host circuit breakers.
     */
    public static final List<LifecycleComponent> policies = new ArrayList<>();
    static {
        policies.add(new ErrorRateBreaker());
    }

    private static VcCommandFactory vcFactory = null;
    private static V1CommandFactory v1Factory = null;

    /**
     * Lazily created and unsynchronized; each factory is reused once created.
     */
    public static VcCommandFactory getVcFactory() {
        if(vcFactory == null)
            vcFactory = new VcCommandFactory();
        return vcFactory;
    }

    public static V1CommandFactory getV1Factory() {
        if(v1Factory == null)
            v1Factory = new V1CommandFactory();
        return v1Factory;
    }

    public static CircleCommandFactory getDefaultFactory() {
        // With no version given, callers get the factory chosen for "1.0".
        return forApiVersion("1.0");
    }

    /**
     * Returns the command factory for the given API version, {@literal null-safe}.
     *
     * @param apiVersion null-safe. Null or empty version strings get the VC factory.
     * @return The API version strategy for the provided <code>apiVersion</code>
     */
    public static CircleCommandFactory forApiVersion(String apiVersion) {
        if(!Validation.isNonEmpty(apiVersion)) {
            AppLog.logDebug(LOG_TAG, "CircleCommandFactory apiVersion invalid");
            return getVcFactory();
        }
        // The version is trimmed first, so " 1.0 " is treated like "1.0".
        return (UiHelper.compareVersions(apiVersion.trim(), "1.0", true) ? getV1Factory() : getVcFactory());
    }

    public abstract HttpCommand createCommand(Context ctx, String command);
}
