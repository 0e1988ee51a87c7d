package he;

import android.content.Context;

import com.tornevan.core.util.Validation;

import java.io.IOException;

import app.device.AuthPrefs;
import app.net.retry.RequestUtils;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the kid device's stored gotoken to each request as the "gotoken" query parameter, read
 * anew for every request. A request that already carries one, or a device with no token, goes out
 * unchanged.
 */
public class AuthInterceptor implements Interceptor {
    private final Context context;

    public AuthInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String goToken = AuthPrefs.getGoToken(context);
        if (!Validation.isNotEmpty(goToken) || RequestUtils.hasQueryParameter(request, "gotoken")) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url().newBuilder().addQueryParameter("gotoken", goToken).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
