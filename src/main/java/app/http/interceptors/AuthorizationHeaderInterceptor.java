/*
 * Adds an Authorization header, built by NetworkHelper.bearerHeader from the token fixed at
 * construction, then forwards the request down the chain and returns its response.
 */
package app.http.interceptors;

import com.telleria.circlehome.net.NetworkHelper;
import com.telleria.circlehome.utils.AppLog;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor that adds an Authorization header to requests
 */
public class AuthorizationHeaderInterceptor implements Interceptor {

    private static final String TAG = QueryParamInterceptor.class.getCanonicalName();
    private String authToken;

    public AuthorizationHeaderInterceptor(String authToken) {
        this.authToken = authToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;
        Request request = chain.request();
        HttpUrl originalHttpUrl = request.url();
        HttpUrl updatedHttpUrl = originalHttpUrl.newBuilder()
                .build();
        String bearerHeader = NetworkHelper.bearerHeader(authToken);
        // addHeader appends rather than replaces, so an Authorization header already on the
        // request stays alongside this one.
        Request requestWithToken = request.newBuilder()
                .url(updatedHttpUrl)
                .addHeader("Authorization", bearerHeader)
                .build();
        if (requestWithToken != null) {
            AppLog.logDebug(TAG, "requestUrl=" + requestWithToken.url().toString());
            // Only this rebuilt request reaches the next interceptor, so every later interceptor
            // and the network see the header.
            response = chain.proceed(requestWithToken);
        }
        return response;
    }
}
