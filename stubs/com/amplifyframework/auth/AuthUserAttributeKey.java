// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): the names
// of the standard user attributes.
package com.amplifyframework.auth;

public final class AuthUserAttributeKey {
    private final String keyString;

    private AuthUserAttributeKey(String keyString) {
        this.keyString = keyString;
    }

    public static AuthUserAttributeKey email() {
        return new AuthUserAttributeKey("email");
    }

    public static AuthUserAttributeKey givenName() {
        return new AuthUserAttributeKey("given_name");
    }

    public static AuthUserAttributeKey familyName() {
        return new AuthUserAttributeKey("family_name");
    }

    public String getKeyString() {
        return keyString;
    }
}
