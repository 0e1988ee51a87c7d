// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): the Cognito
// session with its user-pool tokens.
package com.amplifyframework.auth.cognito;

import com.amplifyframework.auth.AuthSession;
import com.amplifyframework.auth.result.AuthSessionResult;

public final class AWSCognitoAuthSession extends AuthSession {
    private final AuthSessionResult<AWSCognitoUserPoolTokens> userPoolTokens;

    public AWSCognitoAuthSession(boolean signedIn, AuthSessionResult<AWSCognitoUserPoolTokens> userPoolTokens) {
        super(signedIn);
        this.userPoolTokens = userPoolTokens;
    }

    public AuthSessionResult<AWSCognitoUserPoolTokens> getUserPoolTokens() {
        return userPoolTokens;
    }

    @Override
    public String toString() {
        return "AWSCognitoAuthSession{isSignedIn=" + isSignedIn() + ", userPoolTokens=" + userPoolTokens.getType() + "}";
    }
}
