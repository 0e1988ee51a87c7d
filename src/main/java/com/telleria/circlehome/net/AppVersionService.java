/*
 * Retrofit interface that fetches the Android app-version record for an environment, returned as a
 * raw body.
 */
package com.telleria.circlehome.net;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AppVersionService {
    @GET("/v1/appversion/environments/{type}/platforms/android")
    Call<ResponseBody> fetchAppVersion(
            @Path("type") String type
    );
}
