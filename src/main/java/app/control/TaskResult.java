/*
 * Collects a task's exceptions and keyed result values in memory for later inspection or logging.
 */
package app.control;

import com.tornevan.core.util.Validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import logging.Logger;

public class TaskResult {
    private static final String TAG = "se.n";

    private List<Exception> exceptions;
    private Map<String, Object> results;

    public TaskResult() {
        exceptions = new ArrayList<>();
        results = new HashMap<>();
    }

    public void addException(Exception e) {
        Logger.debug(TAG, "addException");
        exceptions.add(e);
    }

    /**
     * Keys rejected by Validation.isValid and null values are logged and dropped; a repeated key
     * replaces the earlier value.
     */
    public void addResult(String key, Object obj) {
        if (!Validation.isValid(key)) {
            Logger.warn(TAG, "addResult null key");
            return;
        }
        if (obj == null) {
            Logger.warn(TAG, "addResult null value");
            return;
        }
        Logger.debug(TAG, String.format(Locale.ENGLISH, "addException {%s, %s}", key, obj.toString()));
        results.put(key, obj);
    }

    /**
     * Returns the live list, so a caller's changes affect this result.
     */
    public List<Exception> getExceptions() {
        return exceptions;
    }

    @Override
    public String toString() {
        // Entries are appended with no separator between them, exceptions first, then results in
        // HashMap order, e.g. "result: a, 1result: b, 2".
        StringBuilder strbldr = new StringBuilder();
        for (Exception exception : exceptions) {
            strbldr.append("exception: ");
            strbldr.append(exception.getMessage());
        }
        for (String key : results.keySet()) {
            strbldr.append("result: ");
            strbldr.append(key);
            strbldr.append(", ");
            strbldr.append(results.get(key));
        }
        return strbldr.toString();
    }
}
