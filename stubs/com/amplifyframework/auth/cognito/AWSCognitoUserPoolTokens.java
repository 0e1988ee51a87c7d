// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): the user-pool
// tokens of a signed-in session.
package com.amplifyframework.auth.cognito;

public final class AWSCognitoUserPoolTokens {
    private final String idToken;

    public AWSCognitoUserPoolTokens(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
