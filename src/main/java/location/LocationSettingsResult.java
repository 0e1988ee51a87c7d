package location;

/**
 * Outcome of PermissionUtils.checkLocationSettings.
 */
public enum LocationSettingsResult {
    /** Location services are on. */
    SATISFIED,
    /** Location services are off and no settings screen could be opened to turn them on. */
    UNAVAILABLE
}
