/*
 * Builds the people and super property maps that an identity sends to Mixpanel, and leaves the
 * account type to subclasses through getAccountType. Both maps carry the account type's type
 * string, or an empty string when getAccountType returns null. The people map adds two flags only
 * when they are true. The super map adds the account status and, when it is known, the app mode
 * from MixpanelUserRegistrar.helper.
 */
package app.analytics2

import android.content.Context
import lockcode.LockCodePrefs
import com.telleria.circlehome.AccountType
import com.telleria.circlehome.AttributeType
import com.telleria.circlehome.SuperAttributeType
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.CircleUtils

abstract class BaseMixpanelProperties : MixpanelIdentity {

    private val tag = BaseMixpanelProperties::class.java.canonicalName

    /**
     * Subclasses choose the account; a null result is sent as an empty string in both maps.
     */
    abstract fun getAccountType(ctx: Context): AccountType?

    private fun getAccountStatus(context: Context): String {
        val status = SubscriptionManager.getAccountStatus(context)
        // A null status becomes an empty string, so ACCOUNT_STATUS is always present in the super
        // map.
        return status ?: ""
    }

    override fun getPeopleProperties(ctx: Context): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        val accountType = getAccountType(ctx)
        val accountTypeVal: String = accountType?.getType() ?: ""
        map["Account Type"] = accountTypeVal

        val viewedRestrictAppDeletion =
            CircleUtils.isPrefFlagSet(ctx, "viewedRestrictAppDeletionIOS")
        // Only a true flag is added; a false flag leaves the key out instead of storing false.
        if (viewedRestrictAppDeletion) {
            map[AttributeType.IOS_DELETE_PREVENTION_VIEWED.getKey()] = viewedRestrictAppDeletion
        }

        val isPinEnabled = LockCodePrefs.isPinEnabled(ctx)
        if (isPinEnabled) {
            map[AttributeType.LOCK_PIN_ENABLED.getKey()] = isPinEnabled
        }

        AppLog.logError(tag, "getPeopleProperties $map")
        return map
    }

    override fun getSuperProperties(ctx: Context): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()

        val accountType = getAccountType(ctx)
        val accountTypeVal =
            accountType?.getType() ?: ""
        val accountStatusVal = getAccountStatus(ctx)

        val appMode: String = MixpanelUserRegistrar.helper.getAppModeString(ctx)

        AppLog.logDebug(tag, "getSuperProperties accountType=$accountTypeVal")
        map[SuperAttributeType.ACCOUNT_TYPE.getKey()] = accountTypeVal
        map[SuperAttributeType.ACCOUNT_STATUS.getKey()] = accountStatusVal
        // An empty mode string means neither admin auth nor a go token was found, and APP_MODE is
        // then left out.
        if (appMode != null && appMode.isNotEmpty()) {
            map[SuperAttributeType.APP_MODE.getKey()] = appMode
        }

        AppLog.logError(tag, "getSuperProperties $map")
        return map
    }
}
