package platform;

import android.content.Context;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.net.CircleMediator;

/**
 * A platform kept as a platform switch in the profile's platform state map.
 */
public class SwitchPlatformOptionHandler extends PlatformOptionHandler {

    public SwitchPlatformOptionHandler(String platformId, CircleProfile profile) {
        super(platformId, profile);
    }

    @Override
    public String getState() {
        return profile.getPlatformStateMap().get(platformId);
    }

    /**
     * Replaces the platform's switch; a platform not on the profile yet is simply added. The
     * profile's state map gets the new state on success.
     */
    @Override
    public void setState(Context context, String state, ResultCallback callback) {
        CircleMediator.replacePlatformSwitch(context, profile, platformId, state, callback);
    }
}
