// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): the static
// entry point where the app adds the auth plugin and configures it.
package com.amplifyframework.core;

import android.content.Context;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.AuthException;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;

public final class Amplify {
    private static AWSCognitoAuthPlugin authPlugin;
    private static boolean configured;

    private Amplify() {
    }

    public static synchronized void addPlugin(AWSCognitoAuthPlugin plugin) throws AmplifyException {
        if (configured) {
            throw new AmplifyException("Tried to add a plugin after Amplify was configured.",
                    "Add all plugins before calling Amplify.configure().");
        }
        authPlugin = plugin;
    }

    public static synchronized void configure(AmplifyConfiguration configuration, Context context) throws AmplifyException {
        if (configured) {
            throw new AmplifyException("The client issued a subsequent call to Amplify.configure after the first had already succeeded.",
                    "Be sure to only call Amplify.configure once.");
        }
        if (authPlugin != null && configuration.forPlugin("auth", AWSCognitoAuthPlugin.PLUGIN_KEY) == null) {
            throw new AmplifyException("Missing configuration for " + AWSCognitoAuthPlugin.PLUGIN_KEY,
                    "Check the auth section of the Amplify configuration file.");
        }
        configured = true;
    }

    /** The stand-in's link for the Kotlin facade: the configured auth plugin. */
    public static synchronized AWSCognitoAuthPlugin authPlugin() throws AuthException {
        if (!configured || authPlugin == null) {
            throw new AuthException("Amplify Auth is not configured.",
                    "Add AWSCognitoAuthPlugin and call Amplify.configure before using Auth.");
        }
        return authPlugin;
    }
}
