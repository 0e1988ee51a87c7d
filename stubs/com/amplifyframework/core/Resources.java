// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): finds the
// app's raw resource holding the Amplify configuration.
package com.amplifyframework.core;

import android.content.Context;

public final class Resources {
    private Resources() {
    }

    public static int getRawResourceId(Context context, String identifier) throws ResourceLoadingException {
        int id = context.getResources().getIdentifier(identifier, "raw", context.getPackageName());
        if (id == 0) {
            throw new ResourceLoadingException("No resource found with the name " + identifier, null);
        }
        return id;
    }

    public static final class ResourceLoadingException extends Exception {
        ResourceLoadingException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
