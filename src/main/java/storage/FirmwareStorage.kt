package storage

import android.content.Context
import com.telleria.circlehome.model.CacheMediator
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File

/**
 * Keeps a downloaded firmware image where the embedded one is copied to (files/firmware-hw.bin).
 */
object FirmwareStorage {
    /**
     * Replaces the stored image with the response body; a missing body throws NullPointerException.
     */
    @JvmStatic
    fun saveFirmware(context: Context, response: Response<ResponseBody>) {
        CacheMediator.getInstance().invalidateFwVersionMapCache()
        response.body()!!.byteStream().use { input ->
            File(context.filesDir, "firmware-hw.bin").outputStream().use { input.copyTo(it) }
        }
    }
}
