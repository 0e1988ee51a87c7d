package com.telleria.circlehome.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Locale helpers.
 */
public class LocaleUtils {

    /**
     * The first locale of the context's configuration, or the default locale when the context is
     * null or its configuration lists none.
     */
    public static Locale getLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        Configuration config = context.getResources().getConfiguration();
        if (config.getLocales().isEmpty()) {
            return Locale.getDefault();
        }
        return config.getLocales().get(0);
    }
}
