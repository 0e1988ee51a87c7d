/*
 * Holds one account decoded from JSON and picks out its subscriptions: activeSubs filters subs by
 * store and status, and firstSub is the head of the list, or null when subs is null or empty.
 */
package com.telleria.circlehome.model.admin.account

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccountData(
    @Json(name = "account-id") val account_id: String,
    val bundled: Boolean,
    val email: String,
    val subs: List<Sub>?
) {
    val activeSubs: List<Sub>
        get() {
            val activeSubs = ArrayList<Sub>()
            // The two tests exclude each other on isChargify, so no sub is added twice. A sub that
            // fails isChargify also needs auto_renew_enabled exactly true, so a null counts as
            // off.
            subs?.forEach { sub ->
                if (sub.isChargify && sub.isActive) {
                    activeSubs.add(sub)
                }
                if (!sub.isChargify && sub.isActive && sub.auto_renew_enabled == true) {
                    activeSubs.add(sub)
                }
            }
            return activeSubs
        }

    val firstSub: Sub?
        get() = subs?.takeIf { it.isNotEmpty() }?.get(0)
}
