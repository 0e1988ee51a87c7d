/*
 * Sends a locate-child request to the location service and reports the outcome to a
 * ResultCallback. locateChild first checks the listener, the circle id and the device id. It then
 * takes the shared LocationClient, creates the Retrofit service and enqueues the call, so the
 * result arrives asynchronously in the callback. LocationClient is created once, on first use. Its
 * host and port come from the "location" entry of AmplifyConfigManager, its OkHttp client adds a
 * token authenticator and an authorization header, and its host is registered with a shared
 * ErrorRateBreaker policy list.
 */
package com.telleria.circlehome.net;

import android.content.Context;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.CircleResponseParser2;
import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.model.AmplifyConfigManager;
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.net.utils.RetrofitUtils;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.core.util.Validation;
import app.api.LocateChildApi;
import app.control.ErrorRateBreaker;
import app.control.LifecycleComponent;
import app.http.interceptors.AuthorizationHeaderInterceptor;
import token.TokenInterceptor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class ChildLocationApi {
    private static final String LOG_TAG = "com.telleria.circlehome.net.j";


    public static void locateChild(final Context ctx, final ResultCallback resListener, final String circleId, final String childId, final String locDeviceId, final String extraParam) {
        String meth = "locateChild";
        AppLog.logDebug(LOG_TAG, meth);
        // A null listener ends the call quietly, since there is nobody to report to; the child id
        // is not checked and is passed through as given.
        if(resListener == null) {
            AppLog.logWarning(LOG_TAG, meth + " resListener null");
            return;
        }

        if(!Validation.isNonEmpty(circleId)){
            String err = meth +" circleId null/empty "+circleId;
            AppLog.logDebug(LOG_TAG, err);
            resListener.onFailure(err);
            return;
        }

        if(!Validation.isNonEmpty(locDeviceId)){
            String err = meth +" parent deviceId null/empty "+locDeviceId;
            AppLog.logDebug(LOG_TAG, err);
            resListener.onFailure(err);
            return;
        }

        // The type is "pushy" only when the PUSHY feature flag is on (default false); otherwise
        // null is sent.
        String type = (FeatureRegistry.isFeatureEnabled(Constants.FEATURE.PUSHY, false) ? "pushy" : null);
        LocateChildApi api = LocationClient.getInstance(ctx).createService();
        api.locateChild(circleId, locDeviceId, childId, type).enqueue(new AuthAwareCallback(ctx) {
            @Override
            public void onJsonResponse(JSONObject resp) {
                String result = resp.optString("success");
                // The outcome depends only on the "success" string. A failing value reports the
                // full response to the listener and also files a crash report with it.
                if(!CircleResponseParser2.isSuccessValue(result)) {
                    resListener.onFailure(meth + " response error: "+resp.toString());
                    CircleUtils.reportCrash(new Exception("locateChild server error response"+resp.toString()));
                    return;
                }

                // The success message carries only the success value, not the whole response.
                resListener.onSuccess(meth + " response: "+result);
            }

            @Override
            public void onError(Exception exc) {
                // Transport or parsing errors reach the listener as failures and are also sent as
                // crash reports.
                resListener.onFailure(meth + " error: " + exc.toString());
                CircleUtils.reportCrash(exc);
            }
        });
    }


    private static class LocationClient extends ServiceFactory<LocateChildApi> {

        /**
         * Shared by every LocationClient; the static block fills it once with a single
         * ErrorRateBreaker.
         */
        private static final List<LifecycleComponent> policies = new ArrayList<>();

        static {
            policies.add(new ErrorRateBreaker());
        }

        private static LocationClient instance = null;

        public LocationClient(Context ctx) {
            super(LocateChildApi.class, ctx);
            host = AmplifyConfigManager.getInstance().getHost("location");
            registerEndpoint(host);
        }

        /**
         * Built on the first call with that call's context, and reused afterwards. The context
         * passed on later calls is ignored, and the host is fixed when the client is first built.
         */
        public static LocationClient getInstance(Context ctx) {
            if (instance == null)
                instance = new LocationClient(ctx);
            return instance;
        }

        @Override
        public HttpUrl buildUrl() {
            // The scheme is always https; the port comes from the config entry that also supplies
            // the host.
            return new HttpUrl.Builder()
                    .scheme("https")
                    .host(host)
                    .port(AmplifyConfigManager.getInstance().getPort("location"))
                    .build();
        }

        @Override
        public OkHttpClient.Builder configureClient(OkHttpClient.Builder clientBuilder) {
            clientBuilder = super.configureClient(clientBuilder);
            // The super call may return null, in which case a fresh builder from RetrofitUtils is
            // used.
            if (clientBuilder == null) // not passed in by super.configureClient
                clientBuilder = RetrofitUtils.newClientBuilder();

            // add location-specific stuff to client here
            Context ctx = getContext();
            clientBuilder.authenticator(new TokenInterceptor(ctx));
            // The token is read once, when the client is configured, and fixed into the header
            // interceptor.
            String token = AdminAuthInfo.getToken(ctx);
            clientBuilder.addInterceptor(new AuthorizationHeaderInterceptor(token));
            return clientBuilder;
        }

        public void registerEndpoint(String endpointHostOrUrl) {
            // Maps the host to the shared policy list in hostInterceptors, which comes from
            // ServiceFactory.
            hostInterceptors.put(endpointHostOrUrl, policies);
        }
    }

}
