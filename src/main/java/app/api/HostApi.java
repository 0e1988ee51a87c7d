/*
 * Retrofit interface whose single GET sends a hub id and token and returns the unparsed body.
 */
package app.api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface HostApi {

    @GET("/api/v1.0/host")
    Call<ResponseBody> getHost(
            @Query("circleid") String hubId,
            @Query("token") String token);
}
