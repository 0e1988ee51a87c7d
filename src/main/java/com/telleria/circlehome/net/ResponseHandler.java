/*
 * Callback base for raw Retrofit responses. After the circuit breaker is told, every HTTP response
 * goes to onSuccess whatever its status, and transport failures go to onError. Two static helpers
 * adapt a body into either a byte array or an error for an AsyncCallback.
 */
package com.telleria.circlehome.net;

import app.control.AsyncCallback;

import logging.Logger;

import com.tornevan.core.util.Validation;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public abstract class ResponseHandler extends CircuitBreakerCallback {
    private final static String tag = "com.telleria.circlehome.net.m";

    public abstract void onError(Exception e);
    public abstract void onSuccess(Response<ResponseBody> response);

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        super.onFailure(call, t);
        onError(new Exception(t.getMessage()));
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        super.onResponse(call, response); // grab status code, dispatch event
        onSuccess(response);
    }

    protected static void handleSuccessResponse(ResponseBody body, AsyncCallback<byte[]> callback) {
        Logger.debug(tag, "handleResponseSuccessHelper");

        // The content type is only logged and does not change how the body is read.
        MediaType contentType = body.contentType();
        if (contentType != null) {
            String type = contentType.type();
            Logger.debug(tag, "handleResponse contentType=" + contentType + ", type=" + type);
        }

        byte[] bytes = null;
        try {
            // Reads the whole body into memory. If reading fails, bytes stays null and onSuccess
            // still receives null.
            bytes = body.bytes();
        } catch (IOException e) {
            Logger.error(tag, "", e);
        }

        if (bytes != null) {
            Logger.debug(tag,"getPlatformsDb staged? " + bytes.length);
        }

        callback.onSuccess(bytes);
    }

    protected static void handleErrorResponse(ResponseBody responseBody, AsyncCallback<byte[]> callback) {
        Logger.debug(tag, "handleResponseErrorHelper");
        String errMsg = "";

        try {
            errMsg = responseBody.string();
        } catch (IOException e) {
            Logger.error(tag, "", e);
        }

        // An error body that Validation.isValid rejects is replaced by a fixed message; onError is
        // called either way.
        if (!Validation.isValid(errMsg)) { errMsg = "Unknown error"; }
        callback.onError(new Exception(errMsg));
    }
}
