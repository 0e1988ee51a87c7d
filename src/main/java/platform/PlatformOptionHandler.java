package platform;

import android.content.Context;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CircleProfile;

/**
 * Reads and changes how one platform (an app or service, by its platform id) is filtered for a
 * profile: "On" (allowed), "Off" (not allowed) or "Unmanaged". A null state means the platform is
 * not on the profile yet.
 */
public abstract class PlatformOptionHandler {

    protected final String platformId;
    protected final CircleProfile profile;

    protected PlatformOptionHandler(String platformId, CircleProfile profile) {
        this.platformId = platformId;
        this.profile = profile;
    }

    /**
     * Returns the handler for the platform, or null without a profile or a platform id.
     */
    public static PlatformOptionHandler create(String platformId, CircleProfile profile) {
        if (platformId == null || profile == null) {
            return null;
        }
        return new SwitchPlatformOptionHandler(platformId, profile);
    }

    public String getPlatformId() {
        return platformId;
    }

    public CircleProfile getProfile() {
        return profile;
    }

    /** The platform's current state on the profile, or null when it is not on the profile. */
    public abstract String getState();

    /** Sends the new state to the server; callback gets the outcome. */
    public abstract void setState(Context context, String state, ResultCallback callback);
}
