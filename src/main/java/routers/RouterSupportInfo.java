package routers;

import com.telleria.circlehome.utils.AppLog;

/**
 * A router model's support list that can also write itself to the debug log.
 */
public class RouterSupportInfo extends RouterVersionInfo {
    private static final String TAG = RouterSupportInfo.class.getCanonicalName();

    public RouterSupportInfo(String model) {
        super(model);
    }

    public void logDetails() {
        AppLog.logDebug(TAG, "router " + model + ": " + entries.size() + " supported pairing(s)");
        for (SupportEntry entry : entries) {
            AppLog.logDebug(TAG, "  " + entry);
        }
    }
}
