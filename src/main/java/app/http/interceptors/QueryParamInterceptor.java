package app.http.interceptors;

import com.telleria.circlehome.utils.AppLog;
import com.tornevan.core.util.Validation;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor that adds common query parameters to GET requests
 */
public class QueryParamInterceptor implements Interceptor {

    private static final String TAG = "i5.b";

    private String token, circleId;

    /**
     * The token and circle id are fixed at construction, so different values need a new
     * interceptor.
     */
    public QueryParamInterceptor(String token, String circleId) {
        this.token = token;
        this.circleId = circleId;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        String method = request.method();
        HttpUrl.Builder urlBuilder = request.url().newBuilder();

        // Only GET requests get the query parameters; other methods go through with their URL
        // unchanged.
        if ("GET".equals(method)) {
            // Each parameter is added only when Validation.a accepts its value. addQueryParameter
            // appends, so a "token" or "circleid" already in the URL stays and a second copy is
            // added.
            if (Validation.a(token)) {
                //add auth token
                urlBuilder.addQueryParameter("token", token);
            }
            if (Validation.a(circleId)) {
                //add circle id
                urlBuilder.addQueryParameter("circleid", circleId);
            }
        }

        // Non-GET requests are still rebuilt, with an identical URL.
        HttpUrl httpUrl = urlBuilder.build();
        //Construct new request with the updated query params
        Request requestWithToken = request.newBuilder()
                .url(httpUrl)
                .build();

        if (requestWithToken != null) {
            AppLog.logDebug(TAG, "requestUrl=" + requestWithToken.url().toString());
            response = chain.proceed(requestWithToken);
        }
        return response;
    }
}
