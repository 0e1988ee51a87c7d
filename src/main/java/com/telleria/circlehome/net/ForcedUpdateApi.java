/*
 * Asks the app version service whether this build must be updated. queryForcedUpdate maps the
 * configured environment to the name the service uses, gets the shared AppInfoClient, and enqueues
 * fetchAppVersion. A JSON response goes through CircleResponseParser2.parseForcedUpdate before the
 * listener receives it as a string. AppInfoClient is created lazily, once. It points at the
 * "appinfo" host on port 443, uses 3-second connect and read timeouts, and registers an
 * ErrorRateBreaker policy for its host.
 */
package com.telleria.circlehome.net;

import android.content.Context;

import com.telleria.circlehome.logic.CircleResponseParser2;
import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.AmplifyConfigManager;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.net.utils.RetrofitUtils;
import app.control.ErrorRateBreaker;
import app.control.LifecycleComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class ForcedUpdateApi {

    private static final String LOG_TAG = "com.telleria.circlehome.net.e";


    private static String environmentName(Context ctx) {
        // map the configured environment name to the name used by the app version service
        String awsEnvName = AmplifyConfigManager.getInstance().getTestEnvironment(ctx);
        // For example, "stage" becomes "staging" and "dev" becomes "develop". Any other value,
        // null included, becomes "production", because the literal's equals handles null.
        String env = "stage".equals(awsEnvName) ? "staging" : "dev".equals(awsEnvName) ? "develop" : "production";
        return env;
    }

    /***
     * Check if there is an update required for the app.
     *
     * @param resListener receives the response or the error message
     */
    public static void queryForcedUpdate(final Context ctx, final ResultCallback resListener) {
        AppLog.logDebug(LOG_TAG, "queryForcedUpdate");

        String env = environmentName(ctx);

        AppVersionService api = AppInfoClient.getInstance(ctx).createService();
        api.fetchAppVersion(env).enqueue(new JsonCallback(){
            @Override
            public void onJsonResponse(JSONObject resp) {
                AppLog.logDebug(LOG_TAG, "queryForcedUpdate handleResponse: " + resp);
                // Parsing runs before onSuccess, so its effects are already in place when the
                // listener runs.
                CircleResponseParser2.parseForcedUpdate(ctx, resp);
                resListener.onSuccess(resp.toString());
            }

            @Override
            public void onError(Exception exc) {
                AppLog.logDebugWithThrowable(LOG_TAG, "queryForcedUpdate handleException: ", exc);
                // Only the exception message is passed on, and it may be null.
                resListener.onFailure(exc.getMessage());
            }
        });
    }

    public static class AppInfoClient extends ServiceFactory<AppVersionService> {

        private static final List<LifecycleComponent> policies = new ArrayList<>();
        static {
            policies.add(new ErrorRateBreaker());
        }

        private static AppInfoClient instance = null;

        /**
         * The constructor is private, so instances come only through getInstance. The host is
         * resolved with the context of the first caller.
         */
        private AppInfoClient(Context ctx) {
            super(AppVersionService.class, ctx);
            host = AmplifyConfigManager.getInstance().getHostInContext("appinfo", ctx);
            registerEndpoint(host);
        }

        /**
         * The first context wins; the context of later calls is not used.
         */
        public static AppInfoClient getInstance(Context ctx) {
            if(instance == null)
                instance = new AppInfoClient(ctx);
            return instance;
        }

        @Override
        public HttpUrl buildUrl() {
            return new HttpUrl.Builder()
                    .scheme("https")
                    .host(host)
                    .port(443)
                    .build();
        }

        @Override
        public OkHttpClient.Builder configureClient(OkHttpClient.Builder clientBuilder) {
            clientBuilder = super.configureClient(clientBuilder);
            if(clientBuilder == null) // not passed in by super.configureClient
                clientBuilder = RetrofitUtils.newClientBuilder();

            // add appinfo-specific stuff to client here
            clientBuilder.connectTimeout(3000, TimeUnit.MILLISECONDS).readTimeout(3000, TimeUnit.MILLISECONDS);
            return clientBuilder;
        }

        public void registerEndpoint(String endpointHostOrUrl) {
            hostInterceptors.put(endpointHostOrUrl, policies);
        }
    }
}
