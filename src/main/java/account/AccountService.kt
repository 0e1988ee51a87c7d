package account

import jg.a_2
import jg.f_2
import jg.o_2
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Every call returns the raw ResponseBody, so JSON parsing is left to callers.
 */
interface AccountService {
    @f_2("/api/v1.0/account/subscribe")
    fun getSubscribe(): Call<ResponseBody>

    @o_2("/api/v1.0/account/subscribe")
    fun postSubscribe(@a_2 body: RequestBody): Call<ResponseBody>

    @jg.b_2("/api/v1.0/account/delete")
    fun deleteAccount(): Call<ResponseBody>
}
