/*
 * Builds the settings rows for the account screen, starting from an empty list on every loadItems
 * call. Rows go in a fixed order: an account title, an email row if the cached admin email is
 * valid, then rows from AccountMenuBuilder. After those come a general section with app version,
 * push notifications and lock-code rows, and finally rows from HwSettingsItemBuilder. Both
 * builders receive this adapter and its activity, and their calls sit between the presenter's own
 * rows.
 */
package app.circlelist

import androidx.fragment.app.FragmentActivity
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.ui.AccountMenuBuilder
import com.telleria.circlehome.ui.HwSettingsItemBuilder
import com.telleria.circlehome.utils.SelfManageUtils
import com.tornevan.circle.R
import com.tornevan.core.util.Validation
import lockcode.LockCodePrefs

class AccountSettingsPresenter(activity: FragmentActivity) : CircleListAdapter(activity) {
    override fun loadItems() {
        val applicationContext = getActivity().applicationContext
        // Clearing first means a repeated load rebuilds the list instead of appending duplicate
        // rows.
        getItems().clear()
        //ACCOUNT
        getItems().add(SettingsItem(1, applicationContext.getString(R.string.title_account)))
        val email = CacheMediator.getInstance().sAdminAccountInfo.email
        // With a missing or malformed email, no email row is added and the builder rows follow the
        // title directly.
        if (Validation.isValidEmail(email)) {
            getItems().add(SettingsItem(
                    2, applicationContext.getString(R.string.email), "", email, null).apply {
                showArrow = false
                statusVisible = false
                showValue = true
                // This dims the read-only email row more than the default alpha of .5f.
                alpha = .2f
            })
        }
        // The three builder calls run in this order, after the email row and before the general
        // title.
        val accountMenuBuilder = AccountMenuBuilder(applicationContext, getActivity(), this)
        accountMenuBuilder.addSubscriptionItem()
        accountMenuBuilder.addSignOutItem()
        accountMenuBuilder.addAccountItems()
        //GENERAL
        getItems().add(SettingsItem(1, applicationContext.getString(R.string.title_general)))
        getItems().add(SettingsItem(2,
                applicationContext.getString(R.string.manage_appversion),
                "", getAppVersionName(), null).apply {
            showArrow = false
            statusVisible = false
            showValue = true
        })
        getItems().add(SettingsItem(2,
                applicationContext.getString(R.string.manage_pushnotifications),
                getNotificationsClickListener()).apply {
            showArrow = true
            statusVisible = false
            showValue = false
        })
        // The lock state is read once per load and shown as a literal "On" or "Off", so it changes
        // on screen only when loadItems runs again.
        val lockCodeStatus: String = if (LockCodePrefs.isLockCodeEnabled(applicationContext)) "On" else "Off"
        getItems().add(SettingsItem(2,
                applicationContext.getString(R.string.manage_lockpin), "", lockCodeStatus, getLockCodeClickListener()).apply {
            showArrow = true
            statusVisible = false
            showValue = true
        })
        //HW
        SelfManageUtils.hasSelfManageDeviceId(applicationContext)
        // Hardware rows are added last, after the lock-code row.
        HwSettingsItemBuilder(applicationContext, getActivity(), this).addItemsForAllHw()
    }

    companion object
}
