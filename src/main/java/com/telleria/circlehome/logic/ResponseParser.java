package com.telleria.circlehome.logic;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Parses plain-text responses made of "key=value" lines, such as the router's current settings
 * page (for example "Model=R7000" and "SOAPVersion=3.0" on separate lines), and reads the token
 * from a local token reply.
 */
public class ResponseParser {

    /**
     * Splits the text into lines (CR, LF or CRLF) and each line at its first '='. Keys and values
     * are trimmed; lines without '=' are skipped, and a later line replaces an earlier one with
     * the same key. A null text gives an empty map.
     */
    public static HashMap<String, String> parseResponse(String text) {
        HashMap<String, String> values = new HashMap<>();
        if (text == null) {
            return values;
        }
        for (String line : text.split("\\r\\n|\\r|\\n")) {
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        return values;
    }

    /**
     * The "token" field of a token reply, or null when the reply has none.
     */
    public static String getToken(JSONObject json) {
        if (json == null) {
            return null;
        }
        return json.optString("token", null);
    }
}
