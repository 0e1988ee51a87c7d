/*
 * Turns each HTTP response body into a JSONObject for subclasses, after the base class has
 * reported the call to its circuit breaker.
 */
package com.telleria.circlehome.net;

import com.telleria.circlehome.net.utils.RetrofitUtils;
import com.telleria.circlehome.utils.AppLog;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public abstract class JsonCallback extends CircuitBreakerCallback {
    private final static String tag = "com.telleria.circlehome.net.o";

    public abstract void onJsonResponse(JSONObject jObj);
    public abstract void onError(Exception e);

    public void onStatusCode(int statusCode) {}

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        super.onFailure(call, t);
        // Only the throwable's message is kept; its type and stack trace are not passed to
        // onError.
        onError(new Exception(t.getMessage()));
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        super.onResponse(call, response); // grab status code, dispatch event
        // Runs before parsing, so a subclass that reacts to the status sees it before
        // onJsonResponse or onError.
        onStatusCode(response.code());

        String respStr = RetrofitUtils.parseResponseBody(response);
        try {
            JSONObject jObj = new JSONObject(respStr);
            onJsonResponse(jObj);
        } catch (JSONException e) {
            AppLog.logWarningWithThrowable(tag, "JSONException respStr=" + respStr, e);
            // A body that is a JSON array or plain text ends up here instead of in onJsonResponse.
            onError(e);
        }
    }
}
