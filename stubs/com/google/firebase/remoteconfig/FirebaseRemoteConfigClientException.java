// Stand-in for the Firebase Remote Config SDK (not served here): the error a fetch fails with when
// the client cannot reach the backend.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigClientException extends FirebaseRemoteConfigException {
    public FirebaseRemoteConfigClientException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
