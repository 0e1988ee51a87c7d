/*
 * Fills a settings list with subscription details. loadItems clears the items and then, when a
 * list was given, adds a notice header. For each subscription it adds a numbered title row
 * followed by type, status, start and end date rows. Every detail row is a type 2 SettingsItem
 * that shows a value with no arrow or status indicator.
 */
package com.telleria.circlehome.ui

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.circlelist.CircleListAdapter
import app.circlelist.SettingsItem
import com.telleria.circlehome.model.admin.account.Sub
import com.tornevan.circle.R

/**
 * Adpater for displaying information about [Sub]s in an item list.
 * Should respect [Sub.isActive].
 */
class SubscriptionItemsAdapter(activity: FragmentActivity, private val subs: List<Sub>?) :
    CircleListAdapter(activity) {

    /**
     * The application context is used for string lookups, so the adapter does not hold the
     * activity's context for them.
     */
    private val appContext: Context = activity.applicationContext

    private fun addDoubleSubNotice() {
        val header = SettingsItem(9, R.string.double_sub_inform)
        header.header = true
        getItems().add(header)
    }

    private fun addEndDateRow(sub: Sub) {
        val strResId = when {
            // "Renews on" applies only to active, non-Chargify subs whose auto_renew_enabled is
            // exactly true, so a null value falls through. Inactive subs show the end date label,
            // and the rest show the plain end label.
            sub.auto_renew_enabled == true && sub.isActive && !sub.isChargify -> R.string.subscription_renews_on
            !sub.isActive -> R.string.subscription_end_date
            else -> R.string.subscription_end
        }

        val item = SettingsItem(2, appContext.getString(strResId), "", sub.expirationDateText, null).apply {
            showArrow = false
            statusVisible = false
            showValue = true
        }
        getItems().add(item)
    }

    private fun addSubDetails(sub: Sub) {
        addTypeRow(sub)
        addStatusRow(sub)
        addStartDateRow(sub)
        addEndDateRow(sub)
    }

    private fun addStartDateRow(sub: Sub) {
        val item = SettingsItem(
            2,
            appContext.getString(R.string.subscription_start),
            "",
            sub.purchaseDateText,
            null
        ).apply {
            showArrow = false
            statusVisible = false
            showValue = true
        }
        getItems().add(item)
    }

    private fun addStatusRow(sub: Sub) {
        val ctx = getActivity().applicationContext
        // Active subs show the medium text color; any other sub shows red with the expired label.
        val (colorResId, strResId) = when {
            sub.isActive -> R.color.text_over_light_medium to R.string.subscription_status_active
            else -> R.color.red to R.string.subscription_status_expired
        }

        val item = SettingsItem(
            2,
            ctx.getString(R.string.subscription_status),
            "",
            ctx.getString(strResId),
            null
        ).apply {
            showArrow = false
            statusVisible = false
            showValue = true
            textColor = colorResId
        }

        getItems().add(item)
    }

    private fun addTypeRow(sub: Sub) {
        val item = SettingsItem(
            2,
            appContext.getString(R.string.subscription_type),
            "",
            sub.getTypeLabel(appContext),
            null
        ).apply {
            showArrow = false
            statusVisible = false
            showValue = true
        }
        getItems().add(item)
    }

    override fun loadItems() {
        getItems().clear()

        // A null list leaves the list empty with no notice, while an empty list still shows the
        // notice.
        if (subs == null) return

        addDoubleSubNotice()

        // Titles are numbered from 1 in list order, so the second sub reads as the sub_title
        // string followed by 2.
        var subNum = 1
        for (sub in subs) {
            getItems().add(
                SettingsItem(
                    1,
                    "${appContext.getString(R.string.sub_title)}${subNum}"
                )
            )
            addSubDetails(sub)
            subNum++
        }
    }

    companion object
}
