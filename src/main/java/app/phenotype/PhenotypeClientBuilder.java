/*
 * PhenotypeUris hands this builder to its Phenotype.API definition; buildClient creates a
 * PhenotypeClient from the context, looper, settings and both callbacks.
 */
package app.phenotype;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import app.phenotype.client.PhenotypeClient;

final class PhenotypeClientBuilder extends Api.AbstractClientBuilder {
    PhenotypeClientBuilder() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object object,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The untyped options argument is not passed on, so options given for this API never reach
        // the client.
        return new PhenotypeClient(context, looper, settings, connectionCallbacks, connectionFailedListener);
    }
}
