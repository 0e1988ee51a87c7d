/*
 * Declares the Phenotype API from its client builder and key when the class loads, and turns a
 * name into a content URI under the Phenotype provider authority.
 */
package app.phenotype;

import android.net.Uri;

import com.google.android.gms.common.api.Api;

import app.phenotype.client.PhenotypeApiImpl;
import app.phenotype.client.PhenotypeClient;

public final class PhenotypeUris {

    private static final Api.ClientKey<PhenotypeClient> clientKey =
            new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<PhenotypeClient, Api.ApiOptions.NoOptions>
            PHENOTYPE_CLIENT_BUILDER = new PhenotypeClientBuilder();

    // The created instances are not kept.
    static {
        new Api<>("Phenotype.API", PHENOTYPE_CLIENT_BUILDER, clientKey);
        new PhenotypeApiImpl();
    }

    public static Uri buildUri(String str) {
        String valueOf = String.valueOf(Uri.encode(str));
        return Uri.parse(valueOf.length() != 0 ? "content://com.google.android.gms.phenotype/".concat(valueOf) : new String("content://com.google.android.gms.phenotype/"));
    }
}
