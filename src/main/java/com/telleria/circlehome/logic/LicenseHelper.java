package com.telleria.circlehome.logic;

import android.app.Activity;

import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;

/**
 * Opens the License Agreement (terms of use), the same page the "agreement" links of the
 * sign-up texts lead to.
 */
public class LicenseHelper {
    private static final String TAG = LicenseHelper.class.getCanonicalName();
    private static final String LICENSE_URL = "https://www.vendor.example/legal/license/?app=true";

    public static void showLicense(Activity activity) {
        AppLog.logDebug(TAG, "showLicense");
        CircleUtils.openUrl(activity, LICENSE_URL);
    }
}
