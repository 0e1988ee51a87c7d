// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): an auth
// failure; the Cognito service exception, when there is one, is its cause.
package com.amplifyframework.auth;

import com.amplifyframework.AmplifyException;

public class AuthException extends AmplifyException {
    public AuthException(String message, Throwable cause, String recoverySuggestion) {
        super(message, cause, recoverySuggestion);
    }

    public AuthException(String message, String recoverySuggestion) {
        super(message, recoverySuggestion);
    }
}
