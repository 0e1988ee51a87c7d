/*
 * Declares the endpoints of one HTTP service for Retrofit. A Retrofit instance turns each method
 * into a Call that the caller must execute or enqueue, and every Call yields the raw OkHttp
 * ResponseBody, so parsing is left to callers. The /api/v2 routes use REST verbs, int path ids,
 * and BedTime or FocusTime bodies serialized by the Retrofit instance's converter. Most other
 * routes are GET requests that name the operation in the path, such as QUERY, ADD, UPDATE, DELETE,
 * LOGS, AUTHORIZE or POWER, and carry their arguments as query strings. Because these paths start
 * with '/', Retrofit resolves them against the base URL's host and drops any path the base URL
 * has.
 */
package app.api;

import com.telleria.circlehome.focustime.model.FocusTime;
import com.telleria.circlehome.model.BedTime;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface CircleApi {
    @GET("/api/v2/profiles/bedtimes")
    Call<ResponseBody> getBedtimes();

    @GET("/api/v2/profiles/badges")
    Call<ResponseBody> getBadges();

    @GET("/api/v2/profiles/focustimes")
    Call<ResponseBody> getFocusTimes();

    @GET("/api/v2/focustimes/defaults")
    Call<ResponseBody> getFocusTimeDefaults();

    @GET("/api/v2/categories")
    Call<ResponseBody> getCategories();

    /**
     * Each QUERY read differs only in its last path segment; queryAll is one request to /all, not
     * a combination of the other calls.
     */
    @GET("/api/QUERY/categories")
    Call<ResponseBody> queryCategories();

    @GET("/api/QUERY/devices")
    Call<ResponseBody> queryDevices();

    @GET("/api/QUERY/all")
    Call<ResponseBody> queryAll();

    @GET("/api/QUERY/hardware")
    Call<ResponseBody> queryHardware();

    @GET("/api/QUERY/overall")
    Call<ResponseBody> queryOverall();

    // Requests the base URL itself.
    @GET(".")
    Call<ResponseBody> getRoot();

    /**
     * Both ids are int path values written into the URL as decimal text, and the whole BedTime
     * object goes out as the body.
     */
    @PUT("/api/v2/profiles/{PID}/bedtimes/{bedtimeID}")
    Call<ResponseBody> updateBedtime(
            @Path("PID") int profileId,
            @Path("bedtimeID") int bedtimeId,
            @Body BedTime bedTime
    );

    @PUT("/api/v2/profiles/{PID}/focustimes/{schooltimeID}")
    Call<ResponseBody> updateFocusTime(
            @Path("PID") int profileId,
            @Path("schooltimeID") int schooltimeID,
            @Body FocusTime focusTime
    );

    /**
     * Creation posts to the collection path, with no bedtime id, unlike updateBedtime.
     */
    @POST("/api/v2/profiles/{PID}/bedtimes")
    Call<ResponseBody> addBedtime(
            @Path("PID") int profileId,
            @Body BedTime bedTime
    );

    @POST("/api/v2/profiles/{PID}/focustimes")
    Call<ResponseBody> createFocusTimes(
            @Path("PID") int profileId,
            @Body FocusTime focusTime
    );

    /**
     * Sends no body; the focus time is identified only by the two path ids.
     */
    @DELETE("/api/v2/profiles/{PID}/focustimes/{schooltimeID}")
    Call<ResponseBody> deleteFocusTime(
            @Path("PID") int profileId,
            @Path("schooltimeID") int schooltimeID
    );


    @GET("/api/QUERY/users/user/photo")
    Call<ResponseBody> getUserPhoto(@Query("user.pid") String userPID);

    /**
     * day and ndays are strings, so callers format the numbers; getCategoryUsage takes the same
     * three parameters.
     */
    @GET("/api/LOGS/usage/sites")
    Call<ResponseBody> getSiteUsage(@Query("user") String user,
            @Query("day") String day,
            @Query("ndays") String ndays);

    @GET("/api/LOGS/usage/categories")
    Call<ResponseBody> getCategoryUsage(@Query("user") String user,
            @Query("day") String day,
            @Query("ndays") String ndays);

    /**
     * type fills a path segment and is percent-encoded by Retrofit, so a '/' inside it is escaped
     * rather than adding a segment.
     */
    @GET("/api/LOGS/history/{type}")
    Call<ResponseBody> getHistory(@Path("type") String type,
            @Query("user") String user,
            @Query("day") String day,
            @Query("time") String time,
            @Query("maxrecords") String maxrecords,
            @Query("withcat") String withcat);


    @GET("/api/v0.1/c/devStatus")
    Call<ResponseBody> getDeviceStatus(@Query("gotoken") String gotoken);

    /**
     * Adding, deleting and updating users all travel as GET query strings, with Retrofit
     * URL-encoding each value.
     */
    @GET("/api/ADD/users/user")
    Call<ResponseBody> addUser(@Query("name") String name,
            @Query("ageCategory") String ageCategory,
            @Query("mode") String mode,
            @Query("toggles.defaultPlatforms") String defaultPlatforms);

    @GET("/api/DELETE/users/user")
    Call<ResponseBody> deleteUser(@Query("user.pid") String pid);

    /**
     * The UPDATE user calls share one shape, user.pid plus value; the path, not a parameter, names
     * the field being changed.
     */
    @GET("/api/UPDATE/users/user/name")
    Call<ResponseBody> updateUserName(@Query("user.pid") String pid,
            @Query("value") String value);

    @GET("/api/UPDATE/users/user/ageCategory")
    Call<ResponseBody> updateAgeCategory(@Query("user.pid") String pid,
            @Query("value") String value);

    @GET("/api/UPDATE/users/user/mode")
    Call<ResponseBody> updateUserMode(@Query("user.pid") String pid,
            @Query("value") String value);

    @GET("/api/UPDATE/users/user/toggles/offTimes")
    Call<ResponseBody> updateOffTimes(@Query("user.pid") String pid,
            @Query("value") String value);

    @GET("/api/UPDATE/users/user/toggles/timeLimits")
    Call<ResponseBody> updateTimeLimitsToggle(@Query("user.pid") String pid,
            @Query("value") String value);

    /**
     * Switches are added with a plain platform key but removed by switch.platform in
     * deletePlatformSwitch, so the two keys are not interchangeable.
     */
    @GET("/api/ADD/users/user/platformSwitches/switch")
    Call<ResponseBody> addPlatformSwitch(
            @Query("user.pid") String pid,
            @Query("clear") String clear,
            @Query("platform") String platform,
            @Query("state") String state
    );

    @GET("/api/DELETE/users/user/platformSwitches/switch")
    Call<ResponseBody> deletePlatformSwitch(
            @Query("user.pid") String pid,
            @Query("switch.platform") String platform
    );

    /**
     * A custom switch added here by site is removed through deleteCustomSwitch's switch.site key.
     */
    @GET("/api/ADD/users/user/customSwitches/switch")
    Call<ResponseBody> addCustomSwitch(
            @Query("user.pid") String pid,
            @Query("site") String site,
            @Query("toggle") String toggle,
            @Query("clear") String clear
    );

    @GET("/api/DELETE/users/user/customSwitches/switch")
    Call<ResponseBody> deleteCustomSwitch(
            @Query("user.pid") String pid,
            @Query("switch.site") String site
    );

    /**
     * The caller builds the full parameter set, user id included, and Retrofit rejects a null key
     * or value in this map.
     */
    @GET("/api/ADD/users/user/timeLimits/limit")
    Call<ResponseBody> addTimeLimit(
            @QueryMap Map<String, String> params
    );

    /**
     * Nine query parameters are sent in declaration order; any passed as null are dropped from the
     * URL.
     */
    @GET("/api/ADD/users/user/flexOffTimes/offTime")
    Call<ResponseBody> addFlexOffTime(
            @Query("user.pid") String pid,
            @Query("name") String name,
            @Query("type") String type,
            @Query("start") String start,
            @Query("end") String end,
            @Query("days") String days,
            @Query("toggle") String toggle,
            @Query("id") String id,
            @Query("clear") String clear
    );

    /**
     * Shares the QueryMap shape with addExtension; only the path decides whether an off-time or a
     * limit extension is added.
     */
    @GET("/api/ADD/users/user/extensions/offTimes/extension")
    Call<ResponseBody> addOffTimeExtension(
            @QueryMap Map<String, String> params
    );

    @GET("/api/ADD/users/user/extensions/limits/extension")
    Call<ResponseBody> addExtension(
            @QueryMap Map<String, String> params
    );

    /**
     * Same parameters as addPlatformSwitch, with category taking the place of platform.
     */
    @GET("/api/ADD/users/user/categorySwitches/switch")
    Call<ResponseBody> addCategorySwitch(
            @Query("user.pid") String pid,
            @Query("clear") String clear,
            @Query("category") String category,
            @Query("state") String state
    );

    @GET("/api/ADD/users/user/relatedDevices/relatedDevice")
    Call<ResponseBody> addRelatedDevice(@Query("user.pid") String pid,
            @Query("mac") String mac);

    /**
     * Despite the method name, this is an ADD request on the notification path; the clear argument
     * carries the intent.
     */
    @GET("/api/ADD/overall/activeNotifications/notification")
    Call<ResponseBody> clearNotification(@Query("id") String id,
            @Query("clear") String clear);


    /**
     * The signing token goes under the hyphenated key sign-token, which must match what the server
     * expects.
     */
    @GET("/api/AUTHORIZE/hardware")
    Call<ResponseBody> authorizeHardware(@Query("cuuid") String cuuid,
            @Query("sign-token") String signToken);

    @GET("/api/AUTHORIZE/godevice")
    Call<ResponseBody> authorizeGoDevice(@Query("appid") String appid,
            @Query("deviceid") String deviceid);


    /**
     * Removing hardware needs both its cuuid and the hub id, sent as circleid.
     */
    @GET("/api/DELETE/hardware/hardware")
    Call<ResponseBody> deleteHardware(
            @Query("hardware.cuuid") String cuuid,
            @Query("circleid") String hubId
    );

    @GET("/api/DELETE/devices/device")
    Call<ResponseBody> deleteDevice(
            @Query("device.uid") String uid
    );

    @GET("/api/DELETE/account")
    Call<ResponseBody> deleteAccount();

    @GET("/api/POWER/reboot")
    Call<ResponseBody> rebootHardware(@Query("cuuid") String cuuid);

    @GET("/api/UPDATE/devices/device/displayName")
    Call<ResponseBody> updateDeviceDisplayName(
            @Query("device.uid") String uid,
            @Query("value") String value
    );

    @GET("/api/UPDATE/devices/device/mode")
    Call<ResponseBody> updateDeviceMode(
            @Query("device.uid") String uid,
            @Query("value") String value
    );

    /**
     * Each overall setting is changed by a single value parameter; the path names the setting.
     */
    @GET("/api/UPDATE/overall/mode")
    Call<ResponseBody> updateOverallMode(@Query("value") String value);

    @GET("/api/UPDATE/overall/timezone")
    Call<ResponseBody> updateTimezone(@Query("value") String value);

    @GET("/api/UPDATE/overall/locale")
    Call<ResponseBody> updateLocale(@Query("value") String value);

    @GET("/api/UPDATE/overall/defaultAssignedProfile")
    Call<ResponseBody> updateDefaultProfile(@Query("value") String value);

    /**
     * Hardware updates are keyed by hardware.cuuid, not by a path id.
     */
    @GET("/api/UPDATE/hardware/hardware/compatibleMode")
    Call<ResponseBody> updateCompatibleMode(
            @Query("hardware.cuuid") String cuuid,
            @Query("value") String value
    );

    @GET("/api/UPDATE/hardware/hardware/isEnabled")
    Call<ResponseBody> updateHardwareEnabled(
            @Query("hardware.cuuid") String cuuid,
            @Query("value") String value
    );


    @GET("/api/QUERY/hardware/hardware/isOnline")
    Call<ResponseBody> isHardwareOnline(@Query("hardware.cuuid") String cuuid);

    /**
     * The form fields travel in the request body rather than the URL, so a long photo string is
     * not bound by URL length.
     */
    @FormUrlEncoded
    @POST("/api/UPDATE/users/user/photo")
    Call<ResponseBody> updatePhoto(
            @Field("token") String token,
            @Field("user.pid") String userPid,
            @Field("photo") String photo
    );
}
