// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): sign-up
// options (the user attributes).
package com.amplifyframework.auth.options;

import com.amplifyframework.auth.AuthUserAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AuthSignUpOptions {
    private final List<AuthUserAttribute> userAttributes;

    private AuthSignUpOptions(List<AuthUserAttribute> userAttributes) {
        this.userAttributes = userAttributes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<AuthUserAttribute> getUserAttributes() {
        return userAttributes;
    }

    public static class Builder {
        private final List<AuthUserAttribute> userAttributes = new ArrayList<>();

        public Builder userAttributes(List<AuthUserAttribute> attributes) {
            userAttributes.clear();
            userAttributes.addAll(attributes);
            return this;
        }

        public AuthSignUpOptions build() {
            return new AuthSignUpOptions(Collections.unmodifiableList(new ArrayList<>(userAttributes)));
        }
    }
}
