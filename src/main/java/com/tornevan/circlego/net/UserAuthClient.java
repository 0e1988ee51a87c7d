/*
 * Sends a token-refresh request to the auth host, either running it at once or handing back the
 * unexecuted Retrofit call. Both paths build the call through AuthApiHolder, so the first request
 * creates the one holder that later requests reuse. The holder's base URL uses https with the host
 * and port that AmplifyConfigManager gives for "auth". Its static interceptor list, holding one
 * ErrorRateBreaker, is stored in hostInterceptors under that host. An AuthInterceptor is added to
 * the HTTP client whenever the holder has a context.
 */
package com.tornevan.circlego.net;

import android.content.Context;

import com.telleria.circlehome.model.AmplifyConfigManager;
import com.telleria.circlehome.net.NetworkHelper;
import com.telleria.circlehome.net.ServiceFactory;
import com.telleria.circlehome.net.utils.RetrofitUtils;
import com.telleria.circlehome.utils.AppLog;

import he.AuthInterceptor;

import ie.AuthApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import app.control.ErrorRateBreaker;
import app.control.LifecycleComponent;

public class UserAuthClient {
    private static final String TAG = "com.tornevan.circlego.net.f";

    /**
     * Blocks the calling thread on call.execute(). It returns null only when an IOException is
     * thrown. Otherwise the response comes back whatever its HTTP code, so callers must check the
     * code themselves.
     */
    public static Response<ResponseBody> refreshTokens(Context context, String refreshToken) {
        AppLog.logDebug(TAG, "UserAuthClient refreshTokens");
        Call<ResponseBody> call = refreshTokensCall(context, refreshToken);
        Response<ResponseBody> response = null;
        try {
            response = call.execute();
            AppLog.logDebug(TAG, "UserAuthClient refreshTokens reqDetails " + response.code() + ", " + response.message());
        } catch (IOException e) {
            AppLog.logDebugWithThrowable(TAG, "UserAuthClient refreshTokens IOException", e);
            AppLog.logWarning(TAG, "UserAuthClient refreshTokens IOException");
        }
        return response;
    }

    /**
     * Sends the refresh token as a bearer header through AuthApi.registerService. The call is
     * built but not run, and a Retrofit call can be executed or enqueued once.
     */
    public static Call<ResponseBody> refreshTokensCall(Context context, String refreshToken) {
        AuthApi restService = AuthApiHolder.getInstance(context).createService();
        Call<ResponseBody> call = restService.registerService(NetworkHelper.bearerHeader(refreshToken));
        String reqDetails = RetrofitUtils.describeCall(call);
        AppLog.logDebug(TAG, "UserAuthClient refreshTokens reqDetails=" + reqDetails);
        return call;
    }

    public static class AuthApiHolder extends ServiceFactory<AuthApi> {
        /**
         * Wire up the interceptors that this service needs
         */
        private static final List<LifecycleComponent> interceptors =
                new ArrayList<LifecycleComponent>();
        static {
            interceptors.add(new ErrorRateBreaker());
        }
        private static AuthApiHolder instance = null;

        /**
         * Only the first call uses its context to build the holder. Later calls return that holder
         * and ignore their argument.
         */
        public static AuthApiHolder getInstance(Context context) {
            if (instance == null) {
                instance = new AuthApiHolder(context);
            }
            return instance;
        }

        public AuthApiHolder(Context context) {
            super(AuthApi.class, context);
            // host must be set before registerService, which stores the interceptor list under it,
            // and before buildUrl reads it.
            host = AmplifyConfigManager.getInstance().getHost("auth");
            registerService(host);
        }

        @Override
        public HttpUrl buildUrl() {
            return new HttpUrl.Builder()
                    .scheme("https")
                    .host(host)
                    .port(AmplifyConfigManager.getInstance().getPort("auth"))
                    .build();
        }

        @Override
        public OkHttpClient.Builder configureClient(OkHttpClient.Builder builder) {
            final Context context = getContext();
            OkHttpClient.Builder configuredBuilder = super.configureClient(builder);

            // Android-specific client initialization
            if (context == null) return configuredBuilder;
            configuredBuilder.addInterceptor(new AuthInterceptor(context));

            return configuredBuilder;
        }

        public void registerService(String serviceName) {
            hostInterceptors.put(serviceName, interceptors);
        }
    }
}
