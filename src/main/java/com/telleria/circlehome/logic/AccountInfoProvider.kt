/*
 * Gives analytics its identity and account-type properties. The distinct id is the subject parsed
 * from the stored admin id token, and the account type is worked out from the SubscriptionManager
 * flags. Each method returns null when the input it needs is missing or empty.
 */
package com.telleria.circlehome.logic

import android.content.Context
import app.analytics2.BaseMixpanelProperties
import app.jwt.SubjectParser
import com.telleria.circlehome.AccountType
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo
import com.telleria.circlehome.utils.AppLog

class AccountInfoProvider : BaseMixpanelProperties() {
    private val tag5 = AccountInfoProvider::class.java.canonicalName

    override fun getDistinctId(ctx: Context): String? {
        val idToken = AdminAuthInfo.getIdToken(ctx)
        AppLog.logError(tag5, "getDistinctId idToken=" + if (idToken.isNullOrEmpty()) idToken else "***")
        if (idToken.isNullOrEmpty()) {
            AppLog.logWarning(tag5, "getDistinctId null/empty")
            return null
        }
        // Only reached with a non-empty token; the token's subject is returned as the id.
        val identify = SubjectParser().parseSubject(idToken).subject
        AppLog.logError(tag5, "getDistinctId identify=" + identify)
        return identify
    }

    override fun getAccountType(ctx: Context): AccountType? {
        val subType = SubscriptionManager.getSubType(ctx)
        if (subType.isNullOrEmpty()) {
            AppLog.logError(tag5, "getAccountType subType unknown")
            return null
        }
        val isBundled = SubscriptionManager.isBundled(ctx)
        val hasHadChargify = SubscriptionManager.isChargifyAccount(ctx)
        val hasMobileSub = SubscriptionManager.isPaidSub(ctx)
        // Later checks overwrite earlier ones: bundled alone gives BUNDLED, and a paid sub gives
        // APP_ONLY even when also bundled. A paid sub plus Chargify gives BUNDLED_RENEWAL, and
        // with none of the three set the result stays UNKNOWN.
        var accountType = AccountType.UNKNOWN
        if (isBundled) accountType = AccountType.BUNDLED
        if (hasMobileSub) accountType = AccountType.APP_ONLY
        if (hasMobileSub && hasHadChargify) accountType = AccountType.BUNDLED_RENEWAL
        AppLog.logError(tag5, "getAccountType accountType=" + accountType + "..." +
                "isBundled=" + isBundled + ". hasHadChargify=" + hasHadChargify + ", hasMobileSub=" + hasMobileSub)
        return accountType
    }
}
