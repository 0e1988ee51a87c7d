package com.telleria.circlehome.model;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands a Wi-Fi status response from the thread that received it to the UI task that shows it:
 * the sender stores the JSON under a new id and passes only the id on.
 */
public final class WifiResultStore {

    private static final AtomicInteger nextId = new AtomicInteger();

    private static final Map<Integer, JSONObject> results = new ConcurrentHashMap<>();

    private WifiResultStore() {
    }

    public static int newId() {
        return nextId.incrementAndGet();
    }

    public static void store(int id, JSONObject json) {
        if (json == null) {
            results.remove(id);
        } else {
            results.put(id, json);
        }
    }

    /**
     * Returns the stored JSON, or null for an unknown id. Each result is handed over once, so it
     * is removed here.
     */
    public static JSONObject load(int id) {
        return results.remove(id);
    }
}
