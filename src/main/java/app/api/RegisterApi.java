/*
 * Retrofit interface for one registration GET that sends eight string query parameters and returns
 * the raw body.
 */
package app.api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface RegisterApi {

    /**
     * Paths starting with '/' replace any path on the base URL; a null argument drops that query
     * key from the request.
     */
    @GET("/register")
    Call<ResponseBody> register(
            @Query("app") String app,
            @Query("circleid") String hubId,
            @Query("cuuid") String cuuid,
            @Query("deviceid") String deviceID,
            @Query("platform") String platform,
            @Query("token") String token,
            @Query("signature") String signature,
            @Query("provider") String provider
    );
}
