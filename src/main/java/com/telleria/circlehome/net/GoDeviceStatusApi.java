/*
 * Fetches the Go device status list and clears the stored subscription flag when the response says
 * the user is unsubscribed. Each call builds a one-off Retrofit: it takes the VccClient URL with
 * its port replaced by the "gomi" port, and an OkHttp client from VccClient.configureClient(null)
 * plus a TokenInterceptor authenticator. The callback is an anonymous AuthAwareCallback. Its
 * listener and context are set through configure before the call is enqueued.
 */
package com.telleria.circlehome.net;

import android.content.Context;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.AmplifyConfigManager;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.net.utils.RetrofitUtils;
import com.telleria.circlehome.utils.AppLog;
import app.api.CircleApi;
import app.storage.SecureStore;
import token.TokenInterceptor;

import okhttp3.HttpUrl;

import org.json.JSONObject;

import retrofit2.Retrofit;

public class GoDeviceStatusApi {
    private static final String LOG_TAG = "com.telleria.circlehome.net.a";


     public static void fetchGoDeviceStatusList(final Context context, final ResultCallback resListener) throws IllegalArgumentException {
        AppLog.logDebug(LOG_TAG, "getGoDeviceStatusList START");
        // Unlike the other APIs, a null listener throws instead of returning.
        if(resListener==null) {
            throw new IllegalArgumentException("getGoDeviceStatusList Must supply non-null result listener");
        }
        String token = AdminAuthInfo.getToken(context);

        VccClient client = new VccClient(context);
        HttpUrl baseUrl = client.buildUrl()
                .newBuilder()
                .port(AmplifyConfigManager.getInstance().getPort("gomi"))
                .build();
        TokenInterceptor authenticator = new TokenInterceptor(context);
        // configureClient(null) lets VccClient supply the builder, and the token authenticator is
        // added on top before building.
        Retrofit go = RetrofitUtils.buildRetrofitForUrl(baseUrl, client.configureClient(null).authenticator(authenticator).build());
        CircleApi api = go.create(CircleApi.class);
        // The auth token is passed as an argument of the request itself.
        api.getDeviceStatus(token).enqueue(new AuthAwareCallback(context) {
            private ResultCallback listener = null;
            private Context callerContext;


            @Override
            public void onError(Exception exc) {
                AppLog.logDebugWithThrowable(LOG_TAG, "getGoDeviceStatusList response exception: ", exc);
                if(listener!=null) {
                    listener.onFailure(exc.getMessage());
                }
            }


            @Override
            public void onJsonResponse(JSONObject resp) {
                String respStr = resp.toString();
                AppLog.logDebug(LOG_TAG, "getGoDeviceStatusList response: " + respStr);
                // This is a substring test on the whole JSON text, so "unsubscribed" anywhere, as
                // a key or a value, deletes hasCircleSubscription.
                if(respStr.contains("unsubscribed")){
                    AppLog.logDebug(LOG_TAG, "getGoDeviceStatusList unsubscribed");
                    SecureStore circleDb = CircleMediaDatabase.get(callerContext);
                    circleDb.deleteValue("hasCircleSubscription");
                }
                if(listener!=null) {
                    // The JSON is handed over with setData before onSuccess, so the listener can
                    // read it in onSuccess.
                    listener.setData(resp);
                    listener.onSuccess(resp.toString());
                }
            }


            // Stores the listener and context and returns the same callback, so it can be chained
            // straight into enqueue; without it the listener stays null and results are only
            // logged.
            public AuthAwareCallback configure(Context context, ResultCallback listener) {
                this.listener = listener;
                this.callerContext = context;
                return this;
            }
        }.configure(context, resListener));
    }



}
