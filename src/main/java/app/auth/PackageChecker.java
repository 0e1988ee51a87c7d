/*
 * Contract for deciding whether a Context's caller is allowed.
 */
package app.auth;

import android.content.Context;

public interface PackageChecker {
    boolean isValidCaller(Context context);
}
