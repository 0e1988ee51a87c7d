/*
 * Short-circuits calls while a named breaker is flipped, returning a locally built 403 response
 * instead of calling the next interceptor; otherwise the request passes on unchanged. The breaker
 * is looked up once in the constructor, and its flipped state is read again on every intercept
 * call.
 */
package app.http.interceptors;

import com.telleria.circlehome.net.VccClient;
import com.telleria.circlehome.utils.AppLog;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.control.ComponentRegistry;
import app.control.FlipControl;

/**
 * Interceptor that answers requests with a 403 failure response while its circuit breaker
 * is open, and lets them through otherwise.
 */
public class CircuitBreakerInterceptor implements Interceptor {
    private static final String TAG = "i5.c";

    private FlipControl breaker;


    public CircuitBreakerInterceptor(String breakerName){
        //prefer to use existing breaker - or create new
        breaker =
                ComponentRegistry.getOrCreateInstance(breakerName, VccClient.interceptors,false);
    }

    private Response buildOpenResponse(Request request){
        ResponseBody b = buildOpenResponseBody();
        String message = b.toString();
        // The response is made up on the spot with no network call, so the code and protocol are
        // set by hand and the incoming request is attached as its request.
        Response resp = new Response.Builder()
                .code(403)
                .protocol(Protocol.HTTP_2)
                .message(message)
                .body(b)
                .request(request)
                .build();
        return resp;
    }

    private ResponseBody buildOpenResponseBody() {
        Locale l = Locale.ENGLISH;
        // Gives the four-line JSON object {"result":"fail","error":"circuit breaker open"} as the
        // body text.
        String msg = String.format(l,"{\n\"%s\":\"%s\",\n\"%s\":\"%s\"\n}", "result", "fail", "error", "circuit breaker open");
        AppLog.logWarning(TAG, "resp: " + msg);
        ResponseBody b = ResponseBody.create(MediaType.parse("application/json"), msg);
        AppLog.logDebug(TAG,"getCBResponseBody="+b.toString());
        return b;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        AppLog.logDebug(TAG,"CBI intercept");

        if(breaker==null){
            AppLog.logDebug(TAG,"CBI intercept cb null");
        }
        else{
            AppLog.logDebug(TAG,"CBI intercept cb not null, isOpen="+breaker.isFlipped());
        }
        Request request = chain.request();
        // A null breaker counts as closed, so the request goes through.
        if(breaker!=null && breaker.isFlipped()){
            AppLog.logDebug(TAG,"CBI intercept cb open");
            Response resp = buildOpenResponse(request);
            return resp;
        }
        else{
            AppLog.logDebug(TAG,"CBI intercept allow request");
            Response response = chain.proceed(request);
            return response;
        }
    }
}
