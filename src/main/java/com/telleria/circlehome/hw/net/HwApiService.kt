/*
 * Declares the hardware's local HTTP endpoints for Retrofit, which generates the implementation;
 * each method returns an unexecuted Call whose raw ResponseBody the caller must parse. Most
 * requests carry a token query parameter, but enableDebug, disableDebug, updateFirmware,
 * queryCUUID and queryVirtualReport do not.
 */
package com.telleria.circlehome.hw.net

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Simple interface for the API commands to be run on the circle hardware
 * endpoints.
 */
interface HwApiService {
    /**
     * Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
     * drops any path the base URL has.
     */
    @GET("/api/SCAN")
    fun startScan(@Query("token") token: String?): Call<ResponseBody>

    @GET("/api/QUERY/wifi")
    fun queryWifi(@Query("token") token: String?): Call<ResponseBody>

    @GET("/api/DEBUG/enable")
    fun enableDebug(): Call<ResponseBody>

    @GET("/api/QUERY/version")
    fun queryVersion(@Query("token") token: String?): Call<ResponseBody>

    /** The firmware image (UpdateFirmwareTask); the hardware restarts into it. */
    @POST("/api/UPDATE/firmware")
    fun updateFirmware(@Body image: RequestBody): Call<ResponseBody>

    /**
     * Retrofit leaves out any query parameter whose argument is null, so a null token is simply
     * missing from the URL.
     */
    @GET("/api/PROVISION")
    fun provisionDevice(
        @Query("cloudhost") cloudHost: String?,
        @Query("access-token") accessToken: String?,
        @Query("refresh-token") refreshToken: String?,
        @Query("hwtoken") hwToken: String?,
        @Query("localtoken") localtoken: String?,
        @Query("circleid") cuuid: String?,
        @Query("token") token: String?
    ): Call<ResponseBody>

    /**
     * When a Kotlin caller omits test, the string "true" is sent.
     */
    @GET("/api/UPDATE/wifi")
    fun updateWiFi(
        @Query("ssid") ssid: String?,
        @Query("key") key: String?,
        @Query("test") test: String? = "true",
        @Query("token") token: String?
    ): Call<ResponseBody>

    @GET("/api/CIRCLEUUID")
    fun queryCUUID(
        @Query("host") host: String? = "android"
    ): Call<ResponseBody>

    /**
     * Authenticates with vctoken rather than token.
     */
    @GET("/api/VIRTUAL/report")
    fun queryVirtualReport(
        @Query("deviceid") deviceid: String?,
        @Query("vctoken") vcToken: String?
    ): Call<ResponseBody>

    @GET("/api/DEBUG/disable")
    fun disableDebug(): Call<ResponseBody>

    @GET("/api/TEST/compatstart")
    fun compatStart(
        @Query("timeout") timeout: String? = "60",
        @Query("token") token: String?
    ): Call<ResponseBody>

    @GET("/api/TEST/compatstop")
    fun stopCompatibilityTest(
        @Query("token") token: String?
    ): Call<ResponseBody>
}
