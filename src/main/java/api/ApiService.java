package api;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The kid device's calls to the "gomi" host, under the same /api/v0.1/c/ root as devStatus. The
 * device's gotoken is added by the client (ClientFactory), not here.
 */
public interface ApiService {
    /** Replies with a "status", or with text containing "Device not registered". */
    @GET("/api/v0.1/c/checkin")
    Call<ResponseBody> checkinDevice(@Query("name") String deviceName);

    /** A zip archive holding the device's settings files. */
    @GET("/api/v0.1/c/settings")
    Call<ResponseBody> downloadSettings();

    @GET("/api/v0.1/c/userchanged")
    Call<ResponseBody> notifyUserChanged(@Query("username") String username);

    @GET("/api/v0.1/c/devoptions")
    Call<ResponseBody> notifyDevOptionsEnabled(@Query("username") String username);

    @GET("/api/v0.1/c/register")
    Call<ResponseBody> registerDevice(@Query("name") String deviceName,
                                      @Query("ssid") String homeSSID,
                                      @Query("cuuid") String circleUUID);

    @Multipart
    @POST("/api/v0.1/c/log")
    Call<ResponseBody> uploadLog(@Part MultipartBody.Part log);

    /**
     * Answers a parent's location request: the host hands it on to that parent device as a
     * "location_response" push.
     */
    @GET("/api/v0.1/c/location")
    Call<ResponseBody> reportLocation(@Query("parent_deviceid") String parentDeviceId,
                                      @Query("lat") double latitude,
                                      @Query("lng") double longitude,
                                      @Query("time") long time);

    /** The Olson id of the device's time zone, e.g. "Europe/Berlin". */
    @GET("/api/v0.1/c/timezone")
    Call<ResponseBody> updateTimeZone(@Query("value") String timeZone);
}
