/*
 * Adds a User-Agent header, computed once from the Android context at construction, then forwards
 * the rebuilt request and returns the response from the rest of the chain.
 */
package app.http.interceptors;

import android.content.Context;

import com.telleria.circlehome.net.NetworkHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.core.util.Validation;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
Interceptor that adds the app's user-agent string as the User-Agent header
**/
public class UserAgentInterceptor implements Interceptor {
    private static final String TAG = "i5.d";

    private String userAgent;

    public UserAgentInterceptor(Context context){
        userAgent = NetworkHelper.userAgent(context);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // The header is added only when Validation.a accepts the stored string, otherwise the
        // request goes on without it; addHeader appends, so a User-Agent already set is kept too.
        if(Validation.a(userAgent)){
            builder.addHeader("User-Agent", userAgent);
        }
        Request newUserAgentRequest = builder.build();
        AppLog.logDebug(TAG, "requestUrl=" + newUserAgentRequest.url().toString());
        Response response = chain.proceed(newUserAgentRequest);
        return response;
    }
}
