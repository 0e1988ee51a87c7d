/*
 * Extends the JSON callback so that any HTTP 401 response records a persistent unauthorized-login
 * flag in the app database. The flag is written before the body is parsed and handed to the
 * subclass.
 */
package com.telleria.circlehome.net;

import android.content.Context;

import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.utils.AppLog;

import java.net.HttpURLConnection;

public abstract class AuthAwareCallback extends JsonCallback {
    private final static String tag = "com.telleria.circlehome.net.q";
    protected Context context;

    public AuthAwareCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onStatusCode(int statusCode) {
        // Only 401 sets the flag; no other status clears it here.
        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            AppLog.logDebug(tag, "isVCUnauthorizedError true");
            CircleMediaDatabase.get(context)
                    .storeValue("loginUnauthorized",
                            "true");
        }
    }
}
