/*
 * Chooses a Mixpanel identity for the current user and pushes it to Mixpanel. Admin authentication
 * is checked before a go token in both getAppMode and createIdentity, so a device with both counts
 * as parent. registerUser needs a Mixpanel instance, an identity and a non-empty distinct ID, and
 * returns quietly if any is missing. It then identifies the user, registers super properties and
 * sets people properties, in that order.
 */
package app.analytics2

import android.content.Context
import app.analytics.AppEventLogger
import app.device.DeviceHelper
import com.telleria.circlehome.AppMode
import com.telleria.circlehome.logic.AccountInfoProvider
import com.telleria.circlehome.logic.AppIntegrations
import com.telleria.circlehome.utils.AdminAuthChecker
import com.telleria.circlehome.utils.AppLog

object MixpanelUserRegistrar {

    private val tag = MixpanelUserRegistrar::class.java.canonicalName

    class Helper {

        fun getAppMode(ctx: Context): AppMode? {
            val isAdminAuth = AdminAuthChecker().isAdminAuth(ctx)
            val isKid = DeviceHelper.hasGoToken(ctx)
            AppLog.logError(tag, "getAppMode admin=$isAdminAuth, kid=$isKid")
            if (isAdminAuth) return AppMode.PARENT
            if (isKid) return AppMode.KID
            return null
        }

        /**
         * A null mode becomes an empty string, which callers treat as a reason to leave APP_MODE
         * out.
         */
        fun getAppModeString(ctx: Context): String {
            val mode = getAppMode(ctx)
            val modeString = mode?.getMode() ?: ""
            AppLog.logError(tag, "getAppModeStr $mode, $modeString")
            return modeString
        }

        /**
         * Returns AccountInfoProvider for admins, KidMixpanelIdentity for kid devices and null
         * otherwise, and checks again on each call.
         */
        private fun createIdentity(ctx: Context): MixpanelIdentity? {

            val isAdminAuth = AdminAuthChecker().isAdminAuth(ctx)
            val isKidApp = DeviceHelper.hasGoToken(ctx)
            AppLog.logError(
                tag, "getMixpanelIdentity isAdmin=" + isAdminAuth +
                        ", isKidApp=" + isKidApp
            )
            if (isAdminAuth) {
                return AccountInfoProvider()
            }
            if (isKidApp) {
                return KidMixpanelIdentity()
            }
            return null
        }

        fun registerUser(ctx: Context) {
            AppLog.logDebug(tag, "registerUser")
            val mixpanel = AppIntegrations.getMixpanel(ctx) ?: return
            val mixpanelIdentity = createIdentity(ctx)
            if (mixpanelIdentity == null) {
                AppLog.logWarning(tag, "registerUser MixpanelIdentity null")
                return
            }
            AppLog.logError(tag, "registerUser mixpanelIdentity=$mixpanelIdentity")

            val appDistinctId = mixpanelIdentity.getDistinctId(ctx)
            if (appDistinctId == null || appDistinctId.isEmpty()) {
                AppLog.logWarning(tag, "registerUser distinct id null/empty")
                return
            }

            val identified = mixpanel.people.isIdentified
            AppLog.logError(
                tag, "registerUser identified?=" + identified +
                        ", mp lib distinctId=" + mixpanel.distinctId +
                        ", app distinct id=" + appDistinctId
            )

            // Logs the identification event only when Mixpanel's people record has no identity
            // yet; this is checked before the identify calls below.
            if (!identified) {
                AppEventLogger.trackIdentified(ctx, appDistinctId)
            }

            AppLog.logError(tag, "registerUser identify $appDistinctId")
            // The event identity and the people identity are both set to the same ID, so later
            // events and profile updates attach to one user.
            mixpanel.identify(appDistinctId)

            mixpanel.people.identify(appDistinctId)

            // Register super properties.
            val superProps = mixpanelIdentity.getSuperProperties(ctx)
            AppLog.logError(tag, "registerUser update super properties for $appDistinctId, props=$superProps")
            // These are registered after identify, and the keys then go with every later event
            // from this Mixpanel instance.
            mixpanel.registerSuperPropertiesMap(superProps)

            // Set people properties.
            val peopleProps = mixpanelIdentity.getPeopleProperties(ctx)
            AppLog.logError(
                tag,
                "registerUser update people properties for $appDistinctId, props=$peopleProps"
            )
            mixpanel.people.setMap(peopleProps)
        }
    }

    /**
     * Single shared Helper; the property classes call it to get the app mode.
     */
    val helper: Helper = Helper()
}
