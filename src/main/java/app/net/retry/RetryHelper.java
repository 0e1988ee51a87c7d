/*
 * Turns a failed request into a retry. getAuthToken takes the bearer token from the response's
 * request. getRequestToRetry copies that request, re-signs it with a new token and tags it with a
 * RetryCount header, which RequestUtils.getRetryCount reads back from the next response.
 */
package app.net.retry;

import com.telleria.circlehome.net.utils.RetrofitUtils;
import com.telleria.circlehome.utils.AppLog;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class RetryHelper {
    private static final String TAG = "pe.c";

    public static String getAuthToken(Response response) {
        Request request = response.request();
        if (request == null) {
            AppLog.logDebug(TAG, "getAuthToken request null");
            return null;
        }
        String authToken = RequestUtils.extractBearerToken(request);
        AppLog.logDebug(TAG, "getAuthToken hasAuthToken=" + (authToken != null));
        return authToken;
    }

    public static Request getRequestToRetry(Request request, String authToken, int retryCount) {
        HttpUrl originalHttpUrl = request.url();
        AppLog.logDebug(TAG, "getRequestToRetry before " + RetrofitUtils.describeRequest(request));
        HttpUrl.Builder urlBuilder = originalHttpUrl.newBuilder();
        Request.Builder requestBuilder = request.newBuilder();

        // Must run before urlBuilder.build(), because it writes the signature into urlBuilder.
        signRequest(request, urlBuilder, requestBuilder, authToken);

        String retryCountStr = String.valueOf(retryCount);
        // The retry count is written as a decimal string, e.g. 1 becomes "1".
        Request newRequest = requestBuilder
                .url(urlBuilder.build())
                .addHeader("RetryCount", retryCountStr)
                .build();
        AppLog.logDebug(TAG, "getRequestToRetry after " + RetrofitUtils.describeRequest(newRequest));
        return newRequest;
    }

    public static void signRequest(Request request, HttpUrl.Builder urlBuilder, Request.Builder requestBuilder, String authToken) {
        RequestUtils.replaceAuthHeader(request, requestBuilder, authToken);
        // The signature is computed from the original request's query values, not from urlBuilder.
        String signature = RequestUtils.computeSignature(request, urlBuilder, authToken);
        // Removing first leaves a single signature parameter instead of appending a second one.
        urlBuilder.removeAllQueryParameters("signature").addQueryParameter("signature", signature);
    }
}
