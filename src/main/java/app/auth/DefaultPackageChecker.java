/*
 * Decides whether the package reported as a Context's caller may use this app. A single shared
 * instance is created lazily under a lock, with a second null check inside the lock.
 */
package app.auth;

import android.content.Context;

import caller.ContextValidator;

public final class DefaultPackageChecker implements PackageChecker {
    private static PackageChecker instance = null;
    private static final Object lock = new Object();

    // package names
    private String expectedPackage = null;

    public static PackageChecker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DefaultPackageChecker();
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized boolean isValidCaller(Context context) {
        String thisPackage = context.getPackageName();
        String callerPackage = ContextValidator.getCallerPackage(context);
        // expectedPackage is private and nothing in this class assigns it, so it stays null and a
        // caller passes only when its package equals this context's own package name.
        return ((expectedPackage == null) && (callerPackage.equals(thisPackage)))
                || callerPackage.equals(expectedPackage);
    }
}
