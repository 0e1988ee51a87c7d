package com.tornevan.circlego.net;

import android.content.Context;

import com.telleria.circlehome.model.AmplifyConfigManager;
import com.telleria.circlehome.net.JsonCallback;
import com.telleria.circlehome.net.utils.RetrofitUtils;

import org.json.JSONObject;

import app.database.CircleDatabase2;
import app.database.CircleResponseParser;
import app.device.DeviceHelper;
import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Pairing of this phone as a Go device, against the "auth" host. Each device is named by its
 * install id (appid). Every call reports through a CircleMediatorCallback: a reply whose result
 * is a success goes to onResult, anything else to onError with the reply's "error" text or the
 * transport error's message.
 */
public class CircleMediator {

    public interface CircleMediatorCallback {
        void onResult(String result);

        void onError(String error);

        default void onSuccess(String result) {
            onResult(result);
        }

        default void onFailure(String error) {
            onError(error);
        }
    }

    interface GoDeviceApi {
        /** A pairing code the parent can type instead of scanning the QR code. */
        @GET("/api/v2/godevice/code")
        Call<ResponseBody> requestPairingCode(@Query("appid") String appId);

        /** Registers this phone by its install id, as a device a parent can then authorize. */
        @GET("/api/v2/godevice/virtual")
        Call<ResponseBody> registerVirtualDevice(@Query("appid") String appId);

        /** The Go credentials, once the parent has authorized this device. */
        @GET("/api/v2/godevice/creds")
        Call<ResponseBody> getGoCreds(@Query("appid") String appId);
    }

    private static GoDeviceApi createApi(Context context) {
        HttpUrl url = ClientFactory.urlBuilderWithIndex(
                AmplifyConfigManager.getInstance().getHostInContext("auth", context),
                AmplifyConfigManager.getInstance().getPort("auth")).build();
        return RetrofitUtils.buildRetrofitForUrl(url, ClientFactory.newHttpClientBuilder(context).build())
                .create(GoDeviceApi.class);
    }

    private abstract static class Reply extends JsonCallback {
        private final CircleMediatorCallback callback;

        Reply(CircleMediatorCallback callback) {
            this.callback = callback;
        }

        /** Runs on a success reply before onResult; returns what onResult receives. */
        abstract String onSuccessReply(JSONObject json);

        @Override
        public void onJsonResponse(JSONObject json) {
            if (CircleResponseParser.isValid(json)) {
                callback.onResult(onSuccessReply(json));
            } else {
                callback.onError(CircleResponseParser.getErrorMessage(json));
            }
        }

        @Override
        public void onError(Exception e) {
            callback.onError(e.getMessage());
        }
    }

    /**
     * onResult receives the code itself, from the reply's "code".
     */
    public static void requestPairingCode(Context context, CircleMediatorCallback callback) {
        createApi(context).requestPairingCode(DeviceHelper.getInstallId(context)).enqueue(new Reply(callback) {
            @Override
            String onSuccessReply(JSONObject json) {
                return json.optString("code");
            }
        });
    }

    /**
     * Stores the reply's "deviceid" as this phone's device id; onResult receives the reply.
     */
    public static void registerVirtualDevice(final Context context, CircleMediatorCallback callback) {
        createApi(context).registerVirtualDevice(DeviceHelper.getInstallId(context)).enqueue(new Reply(callback) {
            @Override
            String onSuccessReply(JSONObject json) {
                CircleDatabase2.getDatabase(context).storeValue("deviceid", json.optString("deviceid"));
                return json.toString();
            }
        });
    }

    /**
     * Stores the tokens, circle id, vc host and token and the user info of the reply; onResult
     * receives the reply. Until the parent authorizes the device the error is "device not yet
     * authorized".
     */
    public static void getGoCreds(final Context context, CircleMediatorCallback callback) {
        createApi(context).getGoCreds(DeviceHelper.getInstallId(context)).enqueue(new Reply(callback) {
            @Override
            String onSuccessReply(JSONObject json) {
                CircleResponseParser.parseTokens(context, json);
                CircleResponseParser.parseCircleId(context, json);
                CircleResponseParser.parseVccHost(context, json);
                CircleResponseParser.parseVcToken(context, json);
                CircleResponseParser.parseUserInfo(context, json);
                return json.toString();
            }
        });
    }

    /**
     * The parent's own phone, once authorized, takes its Go credentials the way a kid device does.
     */
    public static void registerVirtualGoDevice(Context context, CircleMediatorCallback callback) {
        getGoCreds(context, callback);
    }
}
