package device;

import android.content.Context;
import android.os.PowerManager;

/**
 * Whether the system's battery optimisation (Doze app standby) applies to a package.
 */
public final class BatteryOptimizationHelper {

    private BatteryOptimizationHelper() {
    }

    /**
     * True when the package is still battery-optimised, i.e. not on the system's
     * ignore-battery-optimisations list.
     */
    public static boolean isBatteryOptimized(Context context, String packageName) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return false;
        }
        return !pm.isIgnoringBatteryOptimizations(packageName);
    }
}
