/*
 * Retrofit interface that posts a caller-built OkHttp RequestBody and returns the raw response.
 */
package app.api;

import retrofit2.http.Body;
import retrofit2.http.POST;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public interface GrantAdminApi {
    @POST("/api/v2/grant/admin")
    Call<ResponseBody> grantAdmin(
            @Body RequestBody requestBody
    );
}
