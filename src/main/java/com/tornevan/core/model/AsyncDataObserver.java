package com.tornevan.core.model;

/**
 * Observes one {@link AsyncData}; its callbacks run on the main thread. The data it is attached
 * to is available through {@link #getData()}.
 */
public abstract class AsyncDataObserver {

    private AsyncData data;

    public AsyncData getData() {
        return data;
    }

    void setData(AsyncData data) {
        this.data = data;
    }

    public abstract void onDataEvent(AsyncData.DataEvent event);

    public abstract void onError(Exception e);
}
