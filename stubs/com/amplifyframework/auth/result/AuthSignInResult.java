// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): the result of
// a sign-in.
package com.amplifyframework.auth.result;

public final class AuthSignInResult {
    private final boolean signInComplete;

    public AuthSignInResult(boolean signInComplete) {
        this.signInComplete = signInComplete;
    }

    public boolean isSignInComplete() {
        return signInComplete;
    }

    @Override
    public String toString() {
        return "AuthSignInResult{isSignInComplete=" + signInComplete + "}";
    }
}
