package app.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telleria.circlehome.hw.net.CompatibilityTransport;
import com.telleria.circlehome.hw.net.HwApiService;
import com.telleria.circlehome.net.JsonCallback;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import logging.Logger;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Sends the firmware image (files/firmware-hw.bin, kept by FirmwareStorage) to the home hardware at
 * deviceAddr, then asks for its circle UUID, a second apart and at most {@code retries} times, until
 * it answers again after its restart. The callback gets the hardware's answer, or the error, on the
 * main thread.
 */
public class UpdateFirmwareTask extends WeakContextTask {
    private static final String TAG = UpdateFirmwareTask.class.getCanonicalName();

    private final JsonCallback callback;
    private final String deviceAddr;
    private final int retries;

    public UpdateFirmwareTask(Context context, JsonCallback callback, String deviceAddr, int retries) {
        super(context);
        this.callback = callback;
        this.deviceAddr = deviceAddr;
        this.retries = retries;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Context ctx = getContext();
        if (ctx == null) {
            return false;
        }
        Handler main = new Handler(Looper.getMainLooper());
        try {
            File image = new File(ctx.getFilesDir(), "firmware-hw.bin");
            if (!image.exists()) {
                throw new IOException("no firmware image at " + image);
            }
            HwApiService api = (HwApiService) new CompatibilityTransport.HwServiceBuilder(
                    ctx, deviceAddr, 15000L, 15000L, false).createService();
            Response<ResponseBody> response = api.updateFirmware(
                    RequestBody.create(image, MediaType.get("application/octet-stream"))).execute();
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("firmware update refused: " + response.code());
            }
            JSONObject answer = new JSONObject(response.body().string());
            for (int i = 0; i < retries; i++) {
                try {
                    if (api.queryCUUID("android").execute().isSuccessful()) {
                        main.post(() -> callback.onJsonResponse(answer));
                        markSuccess();
                        return true;
                    }
                } catch (IOException e) {
                    Logger.debug(TAG, "hardware not back yet: " + e.getMessage());
                }
                Thread.sleep(1000);
            }
            throw new IOException("the hardware did not answer after the update");
        } catch (Exception e) {
            Logger.warn(TAG, "firmware update failed", e);
            main.post(() -> callback.onError(e));
            markFailure();
            return false;
        }
    }
}
