/*
 * Collects app and hardware tags for Mixpanel as string values: app type, descriptor limit,
 * onboarding state, account type, pairing state and hotspot SSID. Each value is read from its
 * source on every call, so the map shows the state at call time.
 */
package app.analytics2

import android.content.Context
import com.telleria.circlehome.logic.AccountInfoProvider
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.utils.CircleUtils
import com.telleria.circlehome.utils.CrashlyticsHelper

/**
 * App/hardware-level tags for Mixpanel (beyond [AccountInfoProvider] identity).
 */
class HardwareMixpanelProperties : StringPropertiesProvider {

    override fun getStringProperties(ctx: Context): Map<String, String?> {
        val map: MutableMap<String, String?> = HashMap()

        val appMode = MixpanelUserRegistrar.helper.getAppMode(ctx)
        map["App Type"] = appMode?.getMode()

        map["Max FD Count"] = CrashlyticsHelper.getMaxFileDescriptors()

        map["Onboarding Complete"] = CircleUtils.isOnboardingComplete(ctx).toString()

        val accountType = AccountInfoProvider().getAccountType(ctx)
        map["Account Type"] = accountType?.getType()

        val hwInfo = CacheMediator.getInstance().hwInfo
        val hasHardware = CacheMediator.getInstance().hasHardware()
        map["HW Paired"] = hasHardware.toString()
        // HW SSID is added only when hardware info exists and has an SSID; otherwise the key is
        // absent rather than null.
        if (hwInfo != null) {
            if (hwInfo.hotspotSSID != null) {
                map["HW SSID"] = hwInfo.hotspotSSID
            }
        }
        return map
    }
}
