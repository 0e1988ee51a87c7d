/*
 * Collects device and privilege status for Mixpanel as string values under fixed display names;
 * App Type and Device ID may hold null.
 */
package app.analytics2

import android.content.Context
import app.device.AuthPrefs
import device.BatteryOptimizationHelper
import com.telleria.circlehome.utils.CircleUtils
import com.telleria.circlehome.utils.CrashlyticsHelper

/**
 * Device/privilege status tags for Mixpanel.
 */
class DeviceStatusProperties : StringPropertiesProvider {
    override fun getStringProperties(ctx: Context): Map<String, String?> {
        val map: MutableMap<String, String?> = HashMap()

        val appMode = MixpanelUserRegistrar.helper.getAppMode(ctx)
        map["App Type"] = appMode?.getMode()

        map["Max FD Count"] = CrashlyticsHelper.getMaxFileDescriptors()

        val deviceId = AuthPrefs.getDeviceId(ctx)
        map["Device ID"] = deviceId

        // This is always the string "false"; no check is made here.
        map["Is Device Admin?"] = false.toString()

        val isIgnoringBatteryOptimizations =
            BatteryOptimizationHelper.isBatteryOptimized(ctx, CircleUtils.getAppPackageName())
        // Holds the result of BatteryOptimizationHelper.isBatteryOptimized for this app's package,
        // as "true" or "false".
        map["Is Battery Optimized?"] = isIgnoringBatteryOptimizations.toString()
        return map
    }
}
