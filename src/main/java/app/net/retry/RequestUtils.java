/*
 * Static helpers for building a retried OkHttp request. They read the bearer token, query
 * parameters and a RetryCount header from a request. They also compute a signature from seven
 * query values plus a token through PushRegistrar. replaceAuthHeader writes only to the given
 * builder, so the caller decides when the changed request is built.
 */
package app.net.retry;

import com.telleria.circlehome.net.NetworkHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.core.util.Validation;

import app.network.PushRegistrar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class RequestUtils {
    private static final String TAG = "pe.b";

    /**
     * Returns the last space-separated piece of the header, so "Bearer abc" gives "abc" and a
     * value without spaces is returned whole; null when no Authorization header is present.
     */
    public static String extractBearerToken(Request request) {
        String authHeader = request.header("Authorization");
        if (authHeader != null) {
            String[] split = authHeader.split(" ");
            return split[split.length-1];
        }
        return null;
    }

    public static String getQueryParameter(Request request, String parameter) {
        return request.url().queryParameter(parameter);
    }

    public static String getQueryParameterSafe(Request request, String parameter) {
        HttpUrl url = request.url();
        if (url == null) {
            AppLog.logDebug(TAG, "hasParameter url null");
            return null;
        }
        return url.queryParameter(parameter);
    }
    /**
     * Reads the header from the request that produced this response; a missing, empty or
     * non-numeric value yields 0, so "2" gives 2 and "two" logs and gives 0.
     */
    public static int getRetryCount(Response response) {
        String retryCountStr = response.request().header("RetryCount");
        if (!Validation.isNotEmpty(retryCountStr)) return 0;
        AppLog.logDebug(TAG, "getRetryCount retryCountStr=" + retryCountStr);
        int retryCount = 0;
        try {
            retryCount = Integer.valueOf(retryCountStr);
        } catch (NumberFormatException nfe) {
            AppLog.logDebugWithThrowable(TAG, "getRetryCount NFE", nfe);
        }
        return retryCount;
    }

    /**
     * Values are passed positionally, and an absent parameter passes null; reordering the
     * arguments changes the signature input.
     */
    public static String computeSignature(Request request, HttpUrl.Builder builder, String authToken) {
        String signature = PushRegistrar.buildSignature(
                getQueryParameterSafe(request, "app"),
                authToken,
                getQueryParameterSafe(request, "circleid"),
                getQueryParameterSafe(request, "cuuid"),
                getQueryParameterSafe(request, "deviceid"),
                getQueryParameterSafe(request, "platform"),
                getQueryParameterSafe(request, "token")
        );
        return signature;
    }

    /**
     * An empty value counts as absent, like a missing one.
     */
    public static boolean hasQueryParameter(Request request, String parameter) {
        String value = getQueryParameter(request, parameter);
        return Validation.isNotEmpty(value);
    }

    /**
     * Only requests that already carried an Authorization header get the new token; the name match
     * is case-sensitive.
     */
    public static void replaceAuthHeader(Request request, Request.Builder requestBuilder, String authToken) {
        boolean hasAuthHeader = false;
        Headers headers = request.headers();
        for (String headerName : headers.names()) {
            AppLog.logError(TAG, "refreshToken getRequestToRetry headerName=" + headerName);
            if ("Authorization".equals(headerName)) {
                hasAuthHeader = true;
            }
        }
        AppLog.logError(TAG, "refreshToken getRequestToRetry hasAuthHeader=" + hasAuthHeader);
        if (hasAuthHeader) {
            AppLog.logError(TAG, "refreshToken getRequestToRetry replace auth header");
            String authHeader = NetworkHelper.bearerHeader(authToken);
            // removeHeader drops every existing Authorization value first, so the rebuilt request
            // carries exactly one.
            requestBuilder.removeHeader("Authorization").addHeader("Authorization", authHeader);
        }
    }
}
