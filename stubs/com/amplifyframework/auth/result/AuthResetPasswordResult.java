// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): the result of
// starting a password reset (it completes only once the code is confirmed).
package com.amplifyframework.auth.result;

public final class AuthResetPasswordResult {
    private final boolean passwordReset;

    public AuthResetPasswordResult(boolean passwordReset) {
        this.passwordReset = passwordReset;
    }

    public boolean isPasswordReset() {
        return passwordReset;
    }

    @Override
    public String toString() {
        return "AuthResetPasswordResult{isPasswordReset=" + passwordReset + "}";
    }
}
