// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): the result of
// a sign-up.
package com.amplifyframework.auth.result;

public final class AuthSignUpResult {
    private final boolean signUpComplete;

    public AuthSignUpResult(boolean signUpComplete) {
        this.signUpComplete = signUpComplete;
    }

    public boolean isSignUpComplete() {
        return signUpComplete;
    }

    @Override
    public String toString() {
        return "AuthSignUpResult{isSignUpComplete=" + signUpComplete + "}";
    }
}
