package ie;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * The kid device's token refresh on the "auth" host. The reply carries a new gotoken (or
 * access token), refresh token, and "disable-management" with an "error" when the device is to
 * stop filtering.
 */
public interface AuthApi {
    /** bearerHeader is "Bearer " and the refresh token. */
    @GET("/api/v2/grant/refresh")
    Call<ResponseBody> registerService(@Header("Authorization") String bearerHeader);
}
