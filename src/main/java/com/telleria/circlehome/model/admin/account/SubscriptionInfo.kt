/*
 * Subscription response model; Moshi maps the JSON key account-data onto account_data, while
 * status and ok keep their names.
 */
package com.telleria.circlehome.model.admin.account

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubscriptionInfo (
        @Json(name = "account-data") val account_data: AccountData,
        var status: String,
        val ok: Boolean
)
