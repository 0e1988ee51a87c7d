/*
 * Writes every entry of a map as a separate "key = value" debug line through AppLog.logDebug, in
 * the map's own iteration order.
 */
package com.telleria.circlehome.utils;

import java.util.Map;
import java.util.Set;

public class MapLogger {

    private static final String logTag = "com.telleria.circlehome.utils.g";

    public static void logMap(Map mp) {
        for (Map.Entry<String, String> pair : (Set<Map.Entry<String, String>>) mp.entrySet()) {
            AppLog.logDebug(logTag, pair.getKey() + " = " + pair.getValue());
        }

    }

    public static void traceBegin(String traceMsg) {
    }

    public static void traceEnd(String traceMsg) {
    }
}
