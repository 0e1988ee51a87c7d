// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): the base
// exception of the Amplify API.
package com.amplifyframework;

public class AmplifyException extends Exception {
    private final String recoverySuggestion;

    public AmplifyException(String message, Throwable cause, String recoverySuggestion) {
        super(message, cause);
        this.recoverySuggestion = recoverySuggestion;
    }

    public AmplifyException(String message, String recoverySuggestion) {
        this(message, null, recoverySuggestion);
    }

    public String getRecoverySuggestion() {
        return recoverySuggestion;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{message=" + getMessage() + ", cause=" + getCause()
                + ", recoverySuggestion=" + recoverySuggestion + "}";
    }
}
