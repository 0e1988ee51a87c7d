package firmware

import com.telleria.circlehome.model.AmplifyConfigManager
import com.telleria.circlehome.net.utils.RetrofitUtils
import okhttp3.HttpUrl
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET

/**
 * The home hardware's firmware image on the "download" host.
 */
object FirmwareApi {
    private interface FirmwareService {
        @GET("/firmware-hw.bin")
        fun fetchFirmware(): Call<ResponseBody>
    }

    /**
     * Blocks until the whole image has arrived; throws IOException when the request fails.
     */
    @JvmStatic
    fun fetchFirmware(): Response<ResponseBody> {
        val hosts = AmplifyConfigManager.getInstance()
        val url = HttpUrl.Builder().scheme("https").host(hosts.getHost("download"))
            .port(hosts.getPort("download")).build()
        return RetrofitUtils.buildRetrofitForUrl(url, null).create(FirmwareService::class.java)
            .fetchFirmware().execute()
    }
}
