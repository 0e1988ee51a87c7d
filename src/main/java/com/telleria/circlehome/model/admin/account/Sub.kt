/*
 * Models one subscription record and turns its raw strings into display text and an active flag.
 * The two date strings are parsed on every read by parseDate, which tries a pattern with
 * milliseconds and then one without, both in UTC. A failed parse gives null, which the text
 * getters show as an empty string and isActive treats as having no expiry. Labels come from
 * Android string resources chosen by store and term_key.
 */
package com.telleria.circlehome.model.admin.account

import android.content.Context
import com.telleria.circlehome.SubscriptionSkus
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@JsonClass(generateAdapter = true)
data class Sub(
    var store: String,
    @Json(name = "auto-renew-enabled")
    var auto_renew_enabled: Boolean? = false,
    @Json(name = "expires-date")
    var expires_date: String = "",
    @Json(name = "is-in-intro-offer-period")
    val is_in_intro_offer_period: Boolean?,
    @Json(name = "is-trial-period")
    val is_trial_period: Boolean?,
    @Json(name = "original-purchase-date")
    var original_purchase_date: String = "",
    @Json(name = "product-identifier")
    val product_identifier: String?,
    @Json(name = "term-key")
    var term_key: String?
) {
    /**
     * Nothing is cached, so a change to the var expires_date shows up on the next read.
     */
    private val expirationDate: Date?
        get() = parseDate(expires_date)

    val expirationDateText: String
        get() {
            val date = expirationDate ?: return ""
            return DISPLAY_FORMAT.format(date)
        }

    private val purchaseDate: Date?
        get() = parseDate(original_purchase_date)

    val purchaseDateText: String
        get() {
            val date = purchaseDate ?: return ""
            return DISPLAY_FORMAT.format(date)
        }

    /**
     * Decided by membership in SubscriptionSkus.lifetimeSkus, and isActive falls back on it when
     * there is no parsable expiry.
     */
    val isLifetime: Boolean
        get() = SubscriptionSkus.lifetimeSkus.contains(term_key)

    val isChargify: Boolean
        get() = "chargify" == store

    val isAura: Boolean
        get() = "aura" == store

    /**
     * A lifetime term wins over any store. Otherwise the result is the term text followed by a
     * store label in parentheses: term_key "monthly" with store "playstore" gives the monthly
     * text, " (", the playstore label and ")". The "aura" store discards the builder and returns
     * its own label, and an unrecognised store leaves empty parentheses after the term.
     */
    fun getTypeLabel(ctx: Context): String {
        if (isLifetime) {
            return ctx.getString(com.tornevan.circle.R.string.sub_type_lifetime)
        }
        val sb = StringBuilder(subscriptionTerm(ctx))
        sb.append(" (")
        when (store) {
            "playstore" -> sb.append(ctx.getString(com.tornevan.circle.R.string.sub_type_playstore))
            "recharge" -> sb.append(ctx.getString(com.tornevan.circle.R.string.sub_type_recurring))
            "aura" -> return ctx.getString(com.tornevan.circle.R.string.aura_family)
            "appstore" -> sb.append(ctx.getString(com.tornevan.circle.R.string.sub_type_appstore))
            "chargify" -> sb.append(ctx.getString(com.tornevan.circle.R.string.sub_type_bundled))
        }
        sb.append(")")
        return sb.toString()
    }

    fun getDisplayName(ctx: Context): String {
        return if (store == "aura") {
            ctx.getString(com.tornevan.circle.R.string.subscription_aura)
        } else {
            // The term passed to the template falls back to R.string.empty when term_key is not
            // recognised.
            ctx.getString(com.tornevan.circle.R.string.subscription_name_template,
                subscriptionTerm(ctx))
        }
    }

    private fun subscriptionTerm(ctx: Context): String {
        // Some keys share a resource (annual and yearly, lifetime and lifetime-upgrade), and any
        // other key, null included, maps to R.string.empty.
        val resId = when (term_key) {
            "monthly" -> com.tornevan.circle.R.string.monthly
            "3month" -> com.tornevan.circle.R.string.three_month
            "quarterly" -> com.tornevan.circle.R.string.quarterly
            "2-day" -> com.tornevan.circle.R.string.two_day
            "1year" -> com.tornevan.circle.R.string.one_year
            "annual", "yearly" -> com.tornevan.circle.R.string.yearly
            "lifetime", "lifetime-upgrade" -> com.tornevan.circle.R.string.lifetime
            else -> com.tornevan.circle.R.string.empty
        }
        return ctx.getString(resId)
    }

    val isActive: Boolean
        get() {
            val date = expirationDate
            // Example: expires_date "" parses to null, so the record is active only if its term is
            // lifetime. A parsed expiry in the past makes it inactive even for a lifetime term,
            // because the date is checked first.
            return if (date == null) {
                isLifetime
            } else {
                Date().before(date)
            }
        }

    private fun parseDate(s: String): Date? {
        var d: Date? = null
        try {
            // A parse failure, an empty string included, is swallowed so the second pattern still
            // gets a try. If both fail the caller gets null.
            d = isoFormatMillis.parse(s)
        } catch (_: java.lang.Exception) {
        }
        if (d == null) {
            try {
                d = isoFormat.parse(s)
            } catch (_: java.lang.Exception) {
            }
        }
        return d
    }

    companion object {
        private val isoFormatMillis: SimpleDateFormat
        val isoFormat: SimpleDateFormat
        private val DISPLAY_FORMAT: SimpleDateFormat

        init {
            // Both parse patterns are set to UTC so that the literal Z suffix is read as UTC and
            // not as device time.
            isoFormatMillis = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sss.SSS'Z'").apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            // Display uses the default locale and, since no zone is set, the default time zone, so
            // the shown day can differ from the UTC date.
            DISPLAY_FORMAT = SimpleDateFormat("MMMM d, yyyy", Locale.getDefault())
        }
    }
}
