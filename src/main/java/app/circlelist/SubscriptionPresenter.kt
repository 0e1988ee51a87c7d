/*
 * Builds the rows that describe the primary subscription. loadItems clears the list and stops with
 * it empty when there is no primary sub; otherwise it adds a type row and then chooses one of
 * three sets. Lifetime subs get status and info only. Chargify subs get status, info, start, end,
 * and a renew row while active. All others get the full set: a manage header, status, info, start,
 * end and a conditional renew row. The add helpers only append to the shared item list, so their
 * call order decides the row order.
 */
package app.circlelist

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.model.admin.account.Sub
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.SubscriptionTrialUtils
import com.tornevan.circle.R

class SubscriptionPresenter(activity: FragmentActivity) : CircleListAdapter(activity) {
    /**
     * This is assigned once in init from the activity's application context and is used for string
     * lookups and the subscription query.
     */
    private val context: Context

    private fun addStartItem(sub: Sub) {
        val startDateText: String = sub.purchaseDateText
        getItems().add(SettingsItem(2,
                context.getString(R.string.subscription_start),
                "", startDateText, null).apply {
            showArrow = false
            statusVisible = false
            showValue = true
        })
    }

    private fun addStatusItem(sub: Sub) {
        val applicationContext = getActivity().applicationContext
        val colorRes: Int
        val textRes: Int
        // An active sub shows the active text in the medium text colour; anything else shows the
        // expired text in red.
        if (sub.isActive) {
            colorRes = R.color.text_over_light_medium
            textRes = R.string.subscription_status_active
        } else {
            colorRes = R.color.red
            textRes = R.string.subscription_status_expired
        }
        val status = applicationContext.getString(textRes)
        getItems().add(SettingsItem(2,
                applicationContext.getString(R.string.subscription_status),
                "", status, null).apply {
            showArrow = false
            statusVisible = false
            showValue = true
            textColor = colorRes
        })
    }

    private fun addFullItems(sub: Sub) {
        addManageItem(sub)
        addStatusItem(sub)
        addInfoItem()
        addStartItem(sub)
        addEndDateItem(sub)
        // Because this tests for "not true", a null auto-renew flag counts as off, so an active
        // sub with a null flag still gets the renew row.
        if ((sub.auto_renew_enabled != true) && sub.isActive) {
            addRenewItem(sub)
        }
    }

    private fun addTrialItems(sub: Sub) {
        addStatusItem(sub)
        addInfoItem()
        addStartItem(sub)
        addEndDateItem(sub)

        if (sub.isActive) {
            addRenewItem(sub)
        }
    }

    private fun addMinimalItems(sub: Sub) {
        addStatusItem(sub)
        addInfoItem()
    }

    private fun addManageItem(sub: Sub) {
        // A null auto-renew flag fails this check, so no manage header is added.
        if ((sub.auto_renew_enabled == true) && sub.isActive) {
            getItems().add(SettingsItem(4, R.string.subscription_manage).apply {
                header = true
            })
        }
    }

    private fun addRenewItem(sub: Sub) {
        // When subscribing is disabled, no renew row is added at all, hidden or not.
        if (!SubscriptionTrialUtils.isSubscriptionDisabled()) {
            getItems().add(SettingsItem(4,
                    context.getString(if (sub.isAura) R.string.subscription_aura_end else R.string.subscription_manual_renew)).apply {
                visible = false
            })
        }
    }

    private fun addInfoItem() {
        getItems().add(SettingsItem(4, R.string.subscription_info).apply {
            header = true
        })
    }

    private fun addEndDateItem(sub: Sub) {
        val textRes: Int
        // For example, auto-renew on, active and not Chargify gives the renews-on label. Any
        // inactive sub gives the end-date label. An active sub with auto-renew off or null, or any
        // active Chargify sub, gives the plain end label.
        if (sub.auto_renew_enabled == true && sub.isActive && !sub.isChargify) {
            textRes = R.string.subscription_renews_on
        } else if (!sub.isActive) {
            textRes = R.string.subscription_end_date
        } else {
            textRes = R.string.subscription_end
        }
        val endDateText: String = sub.expirationDateText
        getItems().add(SettingsItem(2, context.getString(textRes), "", endDateText, null).apply {
            showArrow = false
            statusVisible = false
            showValue = true
        })
    }

    public override fun loadItems() {
        getItems().clear()
        val sub: Sub? = SubscriptionManager.getPrimarySub(context)
        // With no primary sub, the list stays empty after the clear above.
        sub ?: return
        AppLog.logDebug(TAG, "populateData: primarySubscription: " + sub)
        //SUBSCRIPTION
        val typeLabel: String = sub.getTypeLabel(context)
        getItems().add(SettingsItem(2,
                context.getString(R.string.subscription_type),
                "", typeLabel, null).apply {
            showArrow = false
            statusVisible = false
            showValue = true
        })
        // Lifetime is checked before Chargify, so a lifetime Chargify sub gets only the minimal
        // rows.
        if (sub.isLifetime) {
            addMinimalItems(sub)
        } else {
            if (sub.isChargify) {
                addTrialItems(sub)
            } else {
                addFullItems(sub)
            }
        }
    }

    init {
        // The context property has no initializer, so this init block is where it gets its value.
        context = activity.applicationContext
    }

    companion object {
        private val TAG = SubscriptionPresenter::class.java.canonicalName
    }
}
