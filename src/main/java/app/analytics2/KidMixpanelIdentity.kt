/*
 * Supplies the Mixpanel identity for the kid app. The distinct ID is the stored circleID, no
 * people properties are sent, and the only super property is the app mode when it is known.
 */
package app.analytics2

import android.content.Context
import app.database.CircleDatabase2
import com.telleria.circlehome.SuperAttributeType
import com.telleria.circlehome.utils.AppLog

class KidMixpanelIdentity : MixpanelIdentity {

    private val tag = KidMixpanelIdentity::class.java.canonicalName

    override fun getPeopleProperties(ctx: Context): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        return map
    }

    override fun getDistinctId(ctx: Context): String? {
        val circleId =
            CircleDatabase2.getDatabase(ctx).getValue("circleID")
        AppLog.logError(tag, "getDistinctId circleId=$circleId")
        return circleId
    }

    override fun getSuperProperties(ctx: Context): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        val appMode: String = MixpanelUserRegistrar.helper.getAppModeString(ctx)
        if (appMode != null && appMode.isNotEmpty()) {
            map[SuperAttributeType.APP_MODE.getKey()] = appMode
        }
        AppLog.logDebug(tag, "getSuperProperties $map")
        return map
    }
}
