// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): one part of
// a fetched session: a value or the error that kept it from being available.
package com.amplifyframework.auth.result;

import com.amplifyframework.auth.AuthException;

public final class AuthSessionResult<T> {
    public enum Type { SUCCESS, FAILURE }

    private final T value;
    private final AuthException error;
    private final Type type;

    private AuthSessionResult(T value, AuthException error, Type type) {
        this.value = value;
        this.error = error;
        this.type = type;
    }

    public static <T> AuthSessionResult<T> success(T value) {
        return new AuthSessionResult<>(value, null, Type.SUCCESS);
    }

    public static <T> AuthSessionResult<T> failure(AuthException error) {
        return new AuthSessionResult<>(null, error, Type.FAILURE);
    }

    public T getValue() {
        return value;
    }

    public AuthException getError() {
        return error;
    }

    public Type getType() {
        return type;
    }
}
