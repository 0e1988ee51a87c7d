/*
 * Holds the values for one push registration: app names, device and circle identifiers, an auth
 * token and a provider. They are set once in the constructor and exposed only through getters.
 */
package app.core;

import java.util.Arrays;

public class PushParams {
    private String[] appNames;
    private String deviceId;
    private String circleId;
    private String circleUuid;
    private String authToken;
    private String provider = null;

    public PushParams(String[] appNames, String deviceId, String circleId,
                      String circleUuid, String authToken, String provider) {
        this.appNames = appNames;
        this.deviceId = deviceId;
        this.circleId = circleId;
        this.circleUuid = circleUuid;
        this.authToken = authToken;
        this.provider = provider;
    }

    public String[] getAppNames() {
        // Returns the stored array itself, so changes a caller makes to it show up in this object.
        return appNames;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getCircleUuid() {
        return circleUuid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getProvider() {
        return provider;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each app name. The labels use m-prefixed field names that differ
        // from the actual fields.
        return "PushParams{" +
                "mAppName=" + Arrays.toString(appNames) +
                ", mDeviceId='" + deviceId + '\'' +
                ", mCircleId='" + circleId + '\'' +
                ", mCircleUuid='" + circleUuid + '\'' +
                ", mAuthToken='" + authToken + '\'' +
                ", mProvider='" + provider + '\'' +
                '}';
    }
}
