package com.telleria.circlehome.logic;

/**
 * Result of a query that answers with text: the response body, or an error message.
 */
public interface QueryCallback {
    void onSuccess(String result);

    void onError(String message);
}
