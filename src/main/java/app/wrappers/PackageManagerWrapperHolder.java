/*
 * Lazily creates one process-wide PackageManagerWrapper and hands that same instance to every
 * caller.
 */
package app.wrappers;

import android.content.Context;

import com.google.android.gms.common.wrappers.PackageManagerWrapper;

public class PackageManagerWrapperHolder {

    private final static PackageManagerWrapperHolder INSTANCE = new PackageManagerWrapperHolder();

    private PackageManagerWrapper wrapper = null;

    public static PackageManagerWrapper getPackageManagerWrapper(Context context) {
        return INSTANCE.getOrCreateWrapper(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one wrapper; the context passed on
     * later calls is ignored.
     */
    public final synchronized PackageManagerWrapper getOrCreateWrapper(Context context) {
        if (wrapper == null) {
            // Prefers the application context, so the cached wrapper does not hold on to a
            // short-lived context such as an Activity.
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            wrapper = new PackageManagerWrapper(appContext);
        }
        return wrapper;
    }
}
