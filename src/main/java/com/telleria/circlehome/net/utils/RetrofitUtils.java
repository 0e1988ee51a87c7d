/*
 * Builds Retrofit clients over one process-wide OkHttpClient and turns raw Retrofit responses into
 * text or JSON for callers. Every builder method ends in createRetrofit. That method uses the
 * shared client when no client is given and always adds a Moshi converter. parseResponseBody reads
 * the error body for a failed response and the normal body otherwise, and logs the round-trip time
 * taken from the raw OkHttp response. parseResponseJson builds on it to return a JSONObject.
 */
package com.telleria.circlehome.net.utils;

import com.telleria.circlehome.utils.AppLog;
import com.tornevan.core.util.Validation;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Executor;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

public class RetrofitUtils {
    private static final String TAG = "com.telleria.circlehome.net.utils.g";

    /**
     * Created eagerly; getClient also recreates it whenever it is null, and its synchronized
     * access keeps that to a single instance.
     */
    private static OkHttpClient sharedClient = new OkHttpClient();

    public static synchronized OkHttpClient getClient() {
        if (sharedClient == null) {
            sharedClient = new OkHttpClient();
        }
        return sharedClient;
    }

    /**
     * Derives a builder from the shared client, so each client built from it shares that client's
     * connection pool and dispatcher while taking its own settings.
     */
    public static OkHttpClient.Builder newClientBuilder() {
        return getClient().newBuilder();
    }

    /**
     * Passes no callback executor, so Retrofit uses its platform default, which on Android
     * delivers callbacks on the main thread.
     */
    public static Retrofit buildRetrofit(final HttpUrl.Builder intentBuilder, final OkHttpClient.Builder clientBuilder) {
        return buildRetrofitWithExecutor(intentBuilder, clientBuilder, null);
    }

    public static Retrofit buildRetrofitWithExecutor(final HttpUrl.Builder intentBuilder,
                                                     final OkHttpClient.Builder clientBuilder,
                                                     final Executor callbackExecutor) {
        // Only the URL builder is required; a null clientBuilder is allowed and later selects the
        // shared client.
        if (intentBuilder == null) {
            throw new IllegalStateException("Url builder can't be null");
        }

        HttpUrl url = intentBuilder.build();
        OkHttpClient client = (clientBuilder != null ? clientBuilder.build() : null);
        return createRetrofit(url, client, callbackExecutor);
    }

    /**
     * Same as the builder variant but takes an already built URL and client; a null client again
     * selects the shared one.
     */
    public static Retrofit buildRetrofitForUrl(final HttpUrl url, final OkHttpClient client) {
        return createRetrofit(url, client, null);
    }

    /**
     * The URL must not be null, while the client and the executor are both optional.
     */
    public static Retrofit createRetrofit(final HttpUrl url, final OkHttpClient okHttpClient, final Executor executor) {
        if (url == null) {
            throw new IllegalStateException("url can't be null");
        }

        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(url);

        if (okHttpClient != null) {
            builder.client(okHttpClient);
        }
        else {
            builder.client(getClient());
        }

        if (executor != null) {
            builder.callbackExecutor(executor);
        }

        // Moshi is the only converter added, so service methods must return types Moshi can
        // decode, or types Retrofit handles itself such as a raw ResponseBody.
        builder.addConverterFactory(retrofit2.converter.moshi.MoshiConverterFactory.create());
        return builder.build();
    }

    /**
     * Produces text such as "method=GET, requestUrl=<url>" for logging, and appends the headers
     * only when Headers.toString() is not empty.
     */
    public static String describeRequest(final Request request) {
        HttpUrl requestUrl = request.url();
        String method = request.method();
        Headers requestHeader = request.headers();

        String headerStr = requestHeader != null ? requestHeader.toString() : "";

        StringBuilder sb = new StringBuilder();
        sb.append("method=");
        sb.append(method);
        sb.append(", requestUrl=");
        sb.append(requestUrl.toString());

        if (Validation.isNotEmpty(headerStr)) {
            sb.append(", headers=");
            sb.append(headerStr);
        }

        return sb.toString();
    }

    public static String describeCall(final Call<?> call) {
        final Request request = call.request();
        return describeRequest(request);
    }

    /**
     * Subtracts OkHttp's send timestamp from its receive timestamp on the raw response; for
     * example, sent at 1000 and received at 1250 gives 250 ms.
     */
    public static long getRoundTripMillis(final retrofit2.Response<?> response) {
        Response okResponse = response.raw();
        long sentRequestAtMillis = okResponse.sentRequestAtMillis();
        long receivedResponseAtMillis = okResponse.receivedResponseAtMillis();

        return (receivedResponseAtMillis - sentRequestAtMillis);
    }

    /** Returns true when the response was unsuccessful and carries an error body. */
    public static boolean isErrorWithBody(final retrofit2.Response<ResponseBody> response) {
        boolean isSuccessful = response.isSuccessful();

        ResponseBody errorBody = response.errorBody();
        boolean errorBodyExists = (errorBody != null);

        AppLog.logDebug(TAG, "parseResponse successful=" + isSuccessful +
                ", errorBodyExists=" + errorBodyExists);
        return (!isSuccessful) && errorBodyExists;
    }

    /**
     * Returns the body text, or the error-body text for a failed response that carries one, and
     * returns an empty string for a null response or a missing body. ResponseBody.string()
     * consumes the stream, so each response's body can be read here only once.
     */
    public static String parseResponseBody(final retrofit2.Response<ResponseBody> response) {
        if (response == null) {
            AppLog.logDebug(TAG, "parseResponse response null");
            return "";
        }

        String responseBodyStr = "";
        boolean isError = isErrorWithBody(response);
        ResponseBody responseBody;

        // An error body is returned as soon as it is read, so the timing logs below are skipped
        // for it.
        if (isError) {
            responseBody = response.errorBody();
            try {
                responseBodyStr = responseBody.string();
                AppLog.logDebug(TAG, "parseResponse responseBodyStr=" + responseBodyStr);
                return responseBodyStr;
            } catch (IOException exc) {
                AppLog.logDebugWithThrowable(TAG, "parseResponse IOException", exc);
                AppLog.logWarning(TAG, "parseResponse IOException");
            }
        }
        else {
            responseBody = response.body();
        }

        try {
            if (responseBody != null) {
                responseBodyStr = responseBody.string();

                long trip = getRoundTripMillis(response);

                AppLog.logDebug(TAG, String.format(Locale.ENGLISH,
                        "onResponse response=%s, code=%d, time=%d, responseBody=%s, bodyStr=%s",
                        response.toString(), response.code(), trip,
                        responseBody.toString(), responseBodyStr));

                // Removes the query string before logging the timing, so ".../status?id=7" is
                // logged as ".../status" and parameter values stay out of the warning log.
                Request request = response.raw().request();
                if (request != null) {
                    String requestUrl = request.url().toString();
                    int firstParamStart = requestUrl.indexOf("?");
                    int urlLength = firstParamStart >= 0 ? firstParamStart : requestUrl.length();
                    requestUrl = requestUrl.substring(0, urlLength);

                    AppLog.logWarning(TAG, requestUrl + " command time: " + trip);
                }
            }
            else {
                AppLog.logWarning(TAG, "parseResponse responsebody null");
            }
        } catch (IOException exc) {
            AppLog.logDebugWithThrowable(TAG, "parseResponse IOException", exc);
            AppLog.logWarning(TAG, "");
        }

        return responseBodyStr;
    }

    /**
     * Returns null when the text is not a valid JSON object, and this includes the empty string
     * returned for a null response or a missing body.
     */
    public static JSONObject parseResponseJson(final retrofit2.Response<ResponseBody> response) {
        String responseBodyStr = parseResponseBody(response);
        JSONObject obj = null;

        try {
            obj = new JSONObject(responseBodyStr);
        } catch (JSONException exc) {
        }

        return obj;
    }
}
