/*
 * Base Retrofit callback that reports the outcome of each call to a per-host FlipControl before
 * subclasses see it. On every success or failure it looks up the handlers registered for the
 * request's host in ServiceFactory.hostInterceptors, asks ComponentRegistry for that host's
 * FlipControl, and dispatches a TaskResult built by the inner ResultDispatcher. Any HTTP response,
 * including error codes, is reported as completed; only transport failures are reported as
 * exceptions.
 */
package com.telleria.circlehome.net;

import app.control.ComponentRegistry;
import app.control.FlipControl;
import app.control.LifecycleComponent;
import app.control.TaskResult;

import com.telleria.circlehome.net.utils.RetrofitUtils;
import com.telleria.circlehome.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CircuitBreakerCallback implements Callback<ResponseBody> {
    private final static String tag = "com.telleria.circlehome.net.n";
    /**
     * Stays -1 until onResponse runs; failures never change it.
     */
    private int statusCode = -1;

    private ResultDispatcher reporter;

    public int getStatusCode() {
        return statusCode;
    }

    private List<LifecycleComponent> getHandlers(String host) {
        List<LifecycleComponent> interceptors = ServiceFactory.hostInterceptors.get(host);
        // Hosts with no registered handlers get an empty list rather than null.
        if (interceptors == null) { interceptors = new ArrayList<>(); }
        return interceptors;
    }

    private FlipControl getCircuitBreaker(Call call) {
        HttpUrl url = call.request().url();
        String host = url.host();
        AppLog.logError(tag, "getCircuitBreaker host=" + host);

        List<LifecycleComponent> interceptors = getHandlers(host);
        return ComponentRegistry.getOrCreateInstance(host, interceptors, false);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        AppLog.logDebug(tag, "onFailure " + RetrofitUtils.describeCall(call));
        reporter = new ResultDispatcher(getCircuitBreaker(call));
        reporter.setError(new Exception(t.getMessage())).dispatch();
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        AppLog.logDebug(tag, "onResponse status: " + response.code() + " "
                + RetrofitUtils.describeCall(call));
        statusCode = response.code();
        reporter = new ResultDispatcher(getCircuitBreaker(call));
        // A 404 or 500 still takes this path, so the breaker records it as a completed result that
        // carries the response.
        reporter.setResponse(response).dispatch();
    }

    private class ResultDispatcher {
        private FlipControl circuitBreaker;
        private Exception error;
        private Response response;

        ResultDispatcher(FlipControl circuitBreaker) {
            this.circuitBreaker = circuitBreaker;
        }

        private void dispatch() {
            // When there is no FlipControl for the host, the outcome is dropped silently.
            if (circuitBreaker == null) { return; }

            TaskResult taskResult = new TaskResult();
            // An error takes precedence over a response, and each dispatcher here is given only
            // one of them.
            if (error != null) {
                taskResult.addException(error);
            } else {
                taskResult.addResult("completed", true);
                if (response != null) { taskResult.addResult("result", response); }
            }
            circuitBreaker.dispatchEvent(taskResult);
        }

        private ResultDispatcher setError(Exception e) {
            this.error = e;
            return this;
        }

        private ResultDispatcher setResponse(Response response) {
            this.response = response;
            return this;
        }
    }
}
