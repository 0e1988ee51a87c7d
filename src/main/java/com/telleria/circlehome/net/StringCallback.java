/*
 * Hands each HTTP response body to subclasses as text, after the base class has reported the call
 * to its circuit breaker and onStatusCode has seen the code.
 */
package com.telleria.circlehome.net;

import com.telleria.circlehome.net.utils.RetrofitUtils;
import com.telleria.circlehome.utils.AppLog;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public abstract class StringCallback extends CircuitBreakerCallback {
    private final static String tag = "com.telleria.circlehome.net.p";

    public abstract void onError(Exception e);
    public abstract void onStringResponse(String s);
    public void onStatusCode(int statusCode) {}

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        super.onFailure(call, t);
        // Only the throwable's message survives into the exception given to onError.
        onError(new Exception(t.getMessage()));
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        super.onResponse(call, response); // grab status code, dispatch event
        onStatusCode(response.code());

        String respStr = RetrofitUtils.parseResponseBody(response);
        // Only a null body from RetrofitUtils counts as an error; any other text, even empty, goes
        // to onStringResponse.
        if (respStr == null) {
            Exception e = new Exception("Error getting response body");
            AppLog.logWarningWithThrowable(tag, "onResponse respStr null", e);
            onError(e);
        } else {
            onStringResponse(respStr);
        }
    }
}
