/*
 * Retrofit interface with one GET that sends hub, parent device, child device and provider ids as
 * query strings.
 */
package app.api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface LocateChildApi {

    @GET("/api/v1.0/locatechild")
    Call<ResponseBody> locateChild(
            @Query("circleid") String hubId,
            @Query("parent_deviceid") String parentDeviceId,
            @Query("child_deviceid") String childDeviceId,
            @Query("provider") String provider);
}
