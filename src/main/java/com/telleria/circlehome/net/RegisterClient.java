/*
 * Lazily created client for the register service host, which it reads from configuration. It pairs
 * that host with an error-rate breaker in ServiceFactory.hostInterceptors, so callbacks for its
 * calls report to that breaker.
 */
package com.telleria.circlehome.net;

import android.content.Context;

import app.api.HostApi;
import app.control.ErrorRateBreaker;
import app.control.LifecycleComponent;

import com.telleria.circlehome.model.AmplifyConfigManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

public class RegisterClient extends ServiceFactory<HostApi> {
    private static RegisterClient instance = null;
    /**
     * One static list, holding a single ErrorRateBreaker, is shared by every instance and stored
     * under the host.
     */
    private static final List<LifecycleComponent> handlers = new ArrayList<>();

    static {
        handlers.add(new ErrorRateBreaker());
    }

    public RegisterClient(Context context) {
        super(HostApi.class, context);
        host = AmplifyConfigManager.getInstance().getHost("register");
        registerHandlersFor(host);
    }

    public static RegisterClient getInstance(Context context) {
        if (instance == null) { instance = new RegisterClient(context); }
        return instance;
    }

    @Override
    public HttpUrl buildUrl() {
        // Always HTTPS on port 443, with no path.
        return new HttpUrl.Builder()
                .scheme("https")
                .host(host)
                .port(443)
                .build();
    }

    public void registerHandlersFor(String host) {
        hostInterceptors.put(host, handlers);
    }
}
