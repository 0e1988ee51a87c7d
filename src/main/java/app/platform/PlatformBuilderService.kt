/*
 * Retrofit endpoint declarations for the platform builder. Each method returns an unexecuted Call
 * of raw ResponseBody, which the caller enqueues and parses itself.
 */
package app.platform

import com.telleria.circlehome.platformbuilder.model.PBConfig
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Retrofit interface for the platform builder service
 */
interface PlatformBuilderService {

    @GET("/api/v1/list/logs")
    fun listLogs(@Query("platform_name") platformName: String, @Query("test_context") testContext: String?, @Query("start") start: String?): Call<ResponseBody>

    @GET("/api/v1/create/platform")
    fun createPlatform(@Query("platform_name") platformName: String, @Query("test_context") testContext: String?, @Query("start") start: String?, @Query("bg_weight") bgWeight:String?): Call<ResponseBody>

    @POST("/api/v1/create/annotation")
    fun createAnnotation(@Body config: PBConfig): Call<ResponseBody>
}
