// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): sign-out
// options.
package com.amplifyframework.auth.options;

public class AuthSignOutOptions {
    private final boolean globalSignOut;

    private AuthSignOutOptions(boolean globalSignOut) {
        this.globalSignOut = globalSignOut;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isGlobalSignOut() {
        return globalSignOut;
    }

    public static class Builder {
        private boolean globalSignOut;

        public Builder globalSignOut(boolean globalSignOut) {
            this.globalSignOut = globalSignOut;
            return this;
        }

        public AuthSignOutOptions build() {
            return new AuthSignOutOptions(globalSignOut);
        }
    }
}
