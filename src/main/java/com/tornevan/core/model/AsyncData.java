package com.tornevan.core.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Data that arrives asynchronously (a server response, a cache read, a location fix) and the
 * observers that redraw a screen from it.
 * <p>
 * A load starts with {@link #loadData(Context)} (also named load/start): the data is reset and
 * observers get {@link DataEvent#RESET}. When the data arrives, {@link #setData},
 * {@link #onDataReceived(Context, boolean, JSONObject...)}, {@link #setText} or
 * {@link #loadData(Context, boolean)} parse it through the subclass's hook and observers get
 * {@link DataEvent#QUERY_SUCCESS} ({@link DataEvent#UPDATE} for a follow-up page). A failure goes
 * to the observers' onError. Observers are always called on the main thread.
 * <p>
 * Subclasses override the parse hook they need: {@link #parseResponse}, {@link #parseJson},
 * {@link #parseData} or {@link #onDataReceived(boolean, JSONObject...)} for JSON (each one's
 * default hands on to the next), {@link #parseText} for text; and the reset hooks
 * {@link #resetData}, {@link #reset}, {@link #invalidateData}, {@link #fetch},
 * {@link #cleanup} as they need.
 */
public abstract class AsyncData {

    public enum DataEvent {
        /** The data was (re)loaded. */
        QUERY_SUCCESS,
        /** More data was added to what was loaded before. */
        UPDATE,
        /** A load started; the data was cleared. */
        RESET
    }

    private final List<AsyncDataObserver> observers = new CopyOnWriteArrayList<>();

    private WeakReference<Context> contextRef = new WeakReference<>(null);

    // ---- observers ----

    public void addListener(AsyncDataObserver observer) {
        if (observer == null || observers.contains(observer)) {
            return;
        }
        observer.setData(this);
        observers.add(observer);
    }

    public void addObserver(AsyncDataObserver observer) {
        addListener(observer);
    }

    /** Makes this observer the only one. */
    public void setDataListener(AsyncDataObserver observer) {
        observers.clear();
        addListener(observer);
    }

    /** Makes this observer the only one. */
    public void setController(AsyncDataObserver observer) {
        setDataListener(observer);
    }

    public void removeListener(AsyncDataObserver observer) {
        observers.remove(observer);
    }

    // ---- context ----

    public void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public Context getContext() {
        return contextRef.get();
    }

    // ---- loading ----

    /**
     * Starts a load: clears the data, runs {@link #fetch()} and tells the observers RESET. The
     * data itself arrives later through setData, onDataReceived, setText or loadData(ctx, flag).
     */
    public void loadData(Context context) {
        setContext(context);
        resetData();
        reset();
        fetch();
        notifyEvent(DataEvent.RESET);
    }

    public void load(Context context) {
        loadData(context);
    }

    public void start(Context context) {
        loadData(context);
    }

    /**
     * Parses data that is already at hand (for example in the cache), with no response object,
     * and tells the observers QUERY_SUCCESS.
     */
    public void loadData(Context context, boolean fromCache) {
        setContext(context);
        parseResponse(fromCache);
        notifyEvent(DataEvent.QUERY_SUCCESS);
    }

    /**
     * Parses a response and tells the observers UPDATE when isUpdate, else QUERY_SUCCESS.
     */
    public void setData(Context context, boolean isUpdate, JSONObject... data) {
        setContext(context);
        parseResponse(isUpdate, data);
        notifyEvent(isUpdate ? DataEvent.UPDATE : DataEvent.QUERY_SUCCESS);
    }

    /**
     * A response arrived; isSuccess tells whether the request succeeded. Observers get
     * QUERY_SUCCESS.
     */
    public void onDataReceived(Context context, boolean isSuccess, JSONObject... data) {
        setContext(context);
        onDataReceived(isSuccess, data);
        notifyEvent(DataEvent.QUERY_SUCCESS);
    }

    /**
     * A text result arrived. Observers get QUERY_SUCCESS.
     */
    public void setText(Context context, boolean isSuccess, String result) {
        setContext(context);
        parseText(isSuccess, result);
        notifyEvent(DataEvent.QUERY_SUCCESS);
    }

    /** Tells the observers QUERY_SUCCESS for data the subclass has already taken in. */
    public void notifySuccess(Context context) {
        setContext(context);
        notifyEvent(DataEvent.QUERY_SUCCESS);
    }

    /** Tells the observers UPDATE for data the subclass has already taken in. */
    public void notifyUpdate(Context context) {
        setContext(context);
        notifyEvent(DataEvent.UPDATE);
    }

    /** The load failed; observers get onError. The data is kept as it was. */
    public void notifyError(Context context, Exception e) {
        setContext(context);
        runOnMainThread(() -> {
            for (AsyncDataObserver observer : observers) {
                observer.onError(e);
            }
        });
    }

    public void onError(Context context, Exception e) {
        notifyError(context, e);
    }

    protected void notifyEvent(final DataEvent event) {
        runOnMainThread(() -> {
            for (AsyncDataObserver observer : observers) {
                observer.onDataEvent(event);
            }
        });
    }

    private static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    // ---- hooks for subclasses ----

    /**
     * Takes in a JSON response (none when the data comes from elsewhere, such as the cache).
     * Hands on to {@link #parseJson}.
     */
    public void parseResponse(boolean isUpdate, JSONObject... data) {
        parseJson(isUpdate, data);
    }

    /** Hands on to {@link #parseData}. */
    protected void parseJson(boolean fromCache, JSONObject... data) {
        parseData(fromCache, data);
    }

    /** Hands on to {@link #onDataReceived(boolean, JSONObject...)}. */
    protected void parseData(boolean isLoadedFromPrefs, JSONObject... data) {
        onDataReceived(isLoadedFromPrefs, data);
    }

    /** The last of the JSON hooks; does nothing by default. */
    protected void onDataReceived(boolean isSuccess, JSONObject... data) {
    }

    /** Takes in a text result; does nothing by default. */
    protected void parseText(boolean isSuccess, String result) {
    }

    /** Clears the data at the start of a load. */
    public void resetData() {
    }

    /** Clears the data at the start of a load. */
    public void reset() {
    }

    /** Marks the data as no longer current. */
    public void invalidateData() {
    }

    /** Starts fetching at the start of a load, for data that fetches itself. */
    public void fetch() {
    }

    /** Releases what the data holds when it is no longer used. */
    public void cleanup() {
    }
}
