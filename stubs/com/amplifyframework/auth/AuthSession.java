// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): whether a
// user is signed in.
package com.amplifyframework.auth;

public class AuthSession {
    private final boolean signedIn;

    public AuthSession(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    @Override
    public String toString() {
        return "AuthSession{isSignedIn=" + signedIn + "}";
    }
}
