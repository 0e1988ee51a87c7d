package app.filter.ui;

import android.content.Context;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.utils.AppLog;

import app.ui.bottomsheet.Task;

/**
 * Sets one site's filter state (toggle) for the profile on the server; the other custom switches
 * are kept. An app id in the platform range is sent as a platform switch instead (see
 * CircleMediator.addCustomSwitch). The result is true when the server accepted the change.
 */
public class AddCustomSwitchTask extends Task<Boolean> {
    private static final String TAG = AddCustomSwitchTask.class.getCanonicalName();

    private final Context context;
    private final CircleProfile profile;
    private final String site;
    private final String toggle;
    private final int appId;

    public AddCustomSwitchTask(Context context, CircleProfile profile, String site, String toggle,
                               int appId) {
        this.context = context.getApplicationContext();
        this.profile = profile;
        this.site = site;
        this.toggle = toggle;
        this.appId = appId;
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        // CircleMediator returns without calling back for a profile without a pid.
        if (profile == null || profile.getPid() == null) {
            return false;
        }
        CircleMediator.addCustomSwitch(context, profile, site, appId, toggle, false,
                new ResultCallback() {
                    @Override
                    public void onFailure(String error) {
                        AppLog.logWarning(TAG, "addCustomSwitch failed: " + error);
                        markFailure();
                    }

                    @Override
                    public void onSuccess(String response) {
                        markSuccess();
                    }
                });
        // block until one of the callbacks reports back
        awaitResult();
        return success;
    }
}
