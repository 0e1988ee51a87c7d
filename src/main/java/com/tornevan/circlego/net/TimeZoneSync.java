package com.tornevan.circlego.net;

import android.content.Context;

import com.telleria.circlehome.net.JsonCallback;
import com.telleria.circlehome.net.utils.RetrofitUtils;

import org.json.JSONObject;

import java.util.TimeZone;

import api.ApiService;
import app.device.DeviceHelper;
import logging.Logger;

/**
 * Sends the device's current time zone to the "gomi" host; the outcome is only logged.
 */
public class TimeZoneSync {
    private static final String TAG = TimeZoneSync.class.getCanonicalName();

    public static void syncTimeZone(Context context) {
        String timeZone = TimeZone.getDefault().getID();
        RetrofitUtils.buildRetrofit(ClientFactory.urlBuilder(DeviceHelper.getHost(context, "gomi")),
                        ClientFactory.newHttpClientBuilder(context))
                .create(ApiService.class)
                .updateTimeZone(timeZone)
                .enqueue(new JsonCallback() {
                    @Override
                    public void onJsonResponse(JSONObject response) {
                        Logger.logDebug(TAG, "syncTimeZone " + timeZone + " response: " + response);
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.logWarning(TAG, "syncTimeZone failed: " + e.getMessage());
                    }
                });
    }
}
