package com.tornevan.circlego.net;

import android.content.Context;

import com.telleria.circlehome.model.AmplifyConfigManager;
import com.telleria.circlehome.net.utils.RetrofitUtils;

import java.io.IOException;

import app.control.AsyncCallback;
import app.control.AsyncTaskPool;
import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Downloads of dynamic updates from the "download" host.
 */
public class GoNetClient {

    interface DownloadApi {
        @GET("/platforms.zip")
        Call<ResponseBody> downloadArchive(@Query("ver") String version);
    }

    /**
     * Asks for the platforms archive newer than the installed version. The callback runs on the
     * shared pool, not the main thread; it gets the archive bytes, none when there is no newer
     * one, or the error (an unsuccessful reply included).
     */
    public static void downloadArchive(Context context, String installedVersion, final AsyncCallback<byte[]> callback) {
        HttpUrl url = ClientFactory.urlBuilderWithIndex(
                AmplifyConfigManager.getInstance().getHostInContext("download", context),
                AmplifyConfigManager.getInstance().getPort("download")).build();
        RetrofitUtils.createRetrofit(url, ClientFactory.newHttpClientBuilder(context).build(),
                        AsyncTaskPool.THREAD_POOL_EXECUTOR)
                .create(DownloadApi.class)
                .downloadArchive(installedVersion)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            callback.onError(new IOException("archive download failed: " + response.code()));
                            return;
                        }
                        try {
                            callback.onSuccess(response.body().bytes());
                        } catch (IOException e) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callback.onError(t);
                    }
                });
    }
}
