/*
 * Declares the Retrofit endpoints of the account API: a GET and a POST on the same subscribe path,
 * plus an account delete call.
 */
package account

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call

interface AccountService {
    @GET("/api/v1.0/account/subscribe")
    fun getSubscribe(): Call<ResponseBody>

    @POST("/api/v1.0/account/subscribe")
    fun postSubscribe(@Body body: RequestBody): Call<ResponseBody>

    @retrofit2.http.DELETE("/api/v1.0/account/delete")
    fun deleteAccount(): Call<ResponseBody>
}
