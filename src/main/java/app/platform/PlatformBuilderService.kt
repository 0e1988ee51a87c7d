package app.platform

import com.telleria.circlehome.platformbuilder.model.PBConfig
import jg.a_2
import jg.f_2
import jg.o_2
import jg.t_2
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Retrofit interface for the platform builder service
 */
interface PlatformBuilderService {

    /**
     * Every call returns the raw ResponseBody, so parsing is left to the callbacks in
     * PlatformRepository. The nullable parameters may be passed as null.
     */
    @f_2("/api/v1/list/logs")
    fun listLogs(@t_2("platform_name") platformName: String, @t_2("test_context") testContext: String?, @t_2("start") start: String?): Call<ResponseBody>

    @f_2("/api/v1/create/platform")
    fun createPlatform(@t_2("platform_name") platformName: String, @t_2("test_context") testContext: String?, @t_2("start") start: String?, @t_2("bg_weight") bgWeight:String?): Call<ResponseBody>

    @o_2("/api/v1/create/annotation")
    fun createAnnotation(@a_2 config: PBConfig): Call<ResponseBody>
}
