/*
 * Builds the account section of a settings list by appending SettingsItem rows to the presenter's
 * item list, each row wired to a click listener that navigates or opens a confirmation dialog.
 * Callers pick which rows appear by calling addSignOutItem, addSubscriptionItem and
 * addAccountItems, and the rows are added in call order. The reset row opens a dialog whose
 * confirm runs a queued registration task and then restarts the auth flow. The delete row opens a
 * dialog whose OK calls the account deletion API behind a loading indicator. Several listeners
 * cast the activity to HomeActivity, so the builder must be hosted there.
 */
package com.telleria.circlehome.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.analytics.AppEventLogger
import app.circlelist.AccountSettingsPresenter
import app.circlelist.SettingsItem
import app.circlelist.SubscriptionFragment
import app.torsabex.CircleRegistrationTask
import app.control.AsyncCallback
import app.control.FragmentTaskRunner
import app.control.QueueTaskRunner
import app.control.ResultCallback
import app.ui.bottomsheet.Task
import account.SubscriptionApi
import com.telleria.circlehome.Constants
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.model.admin.account.Sub
import com.telleria.circlehome.ui.ob.admin.login.AuthSessionHelper
import com.telleria.circlehome.utils.AlertDialogHelper
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R

class AccountMenuBuilder(val context: Context, val activity: FragmentActivity, private val mRVAdapter: AccountSettingsPresenter) {
    /**
     * Nothing is stored here: each access asks the presenter again, and every add method below
     * appends to whatever this returns.
     */
    val items: MutableList<SettingsItem>
        get() { return mRVAdapter.getItems() }
    private val signOutListener = View.OnClickListener {
        AuthSessionHelper.startAuthFlow(context, activity as HomeActivity)
    }

    /**
     * Opens SubscriptionFragment with section number 4, both as its section_number argument and in
     * the switchFragment call, then logs the view event.
     */
    private val subscriptionListener = View.OnClickListener {
        val acty = activity as HomeActivity

        val frag = SubscriptionFragment()
        val bun = Bundle()
        bun.putInt("section_number", 4)
        frag.arguments = bun
        acty.switchFragment(4, frag)
        AppEventLogger.trackSubscriptionInfoViewed(context)
    }

    private val resetListener = View.OnClickListener {
        showResetAccountDialog()
    }

    private val deleteListener = View.OnClickListener {
        showDeleteAccountDialog()
    }

    /**
     * Shows loading, then calls the deletion API. Both outcomes hide loading before acting.
     * Success opens the deletion-success screen. Failure logs the error and shows a long
     * connection-error toast, leaving the user on this screen.
     */
    private fun startAccountDeletion() {
        val acty = activity as HomeActivity
        acty.setLoading(true)
        SubscriptionApi.deleteAccount(context, object : AsyncCallback<Boolean>() {
            override fun onSuccess(result: Boolean) {
                acty.hideLoadingAnimation { false }
                activity.startActivity(Intent(context, AccountDeletionSuccessActivity::class.java))
            }

            override fun onError(ex: Throwable) {
                acty.hideLoadingAnimation { false }
                AppLog.logDebug(TAG, "delete account failed: $ex")
                Toast.makeText(context, R.string.cantconnecttocircle, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Runs a single CircleRegistrationTask through a new QueueTaskRunner bound to the activity. A
     * true result sends the user into the auth flow, and false shows an error through
     * showErrorAndExit.
     */
    private fun deleteAccount() {
        val registerTask: Task<Boolean> = CircleRegistrationTask(context)
        registerTask.setCallback(ResultCallback {
            if(it) {
                AppLog.logDebug(TAG, "delete account success")
                AuthSessionHelper.startAuthFlow(context, activity as HomeActivity)
            } else {
                AlertDialogHelper.showErrorAndExit(activity, R.string.cantconnecttocircle)
            }
        })
        val taskRunner: FragmentTaskRunner = QueueTaskRunner()
        taskRunner.addTask(registerTask)
        taskRunner.executeForActivity(activity as HomeActivity)

    }

    private fun showDeleteAccountDialog() {
        // OK starts the API deletion before dismissing, so the loading state is set while the
        // dialog is still closing.
        val okListener = DialogInterface.OnClickListener { dialog, _ ->
            startAccountDeletion()
            dialog.dismiss()
        }
        val cancelListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        AlertDialogHelper.showAlertWithButtons(activity, R.string.delete_account_title, R.string.delete_account_msg, R.string.ok, R.string.cancel, okListener, cancelListener)
    }

    /**
     * Uses the delete title with the reset message and a Confirm button. Confirm runs
     * deleteAccount, the registration-task flow, rather than the deletion API.
     */
    private fun showResetAccountDialog() {
        val okListener = DialogInterface.OnClickListener { dialog, _ ->
            deleteAccount()
            dialog.dismiss()
        }
        val cancelListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        AlertDialogHelper.showAlertWithButtons(activity, R.string.delete_account_title, R.string.reset_account_msg, R.string.confirm, R.string.cancel, okListener, cancelListener)
    }

    fun addSignOutItem() {
        items.add(
            SettingsItem(3,
                context.getString(R.string.signout), signOutListener))
    }

    /**
     * Adds at most one row. This happens only when SUB_INFO is enabled (the default is true) and a
     * primary subscription exists. With no primary sub, nothing is added.
     */
    fun addSubscriptionItem() {
        // Sub
        if (FeatureRegistry.isFeatureEnabled(Constants.FEATURE.SUB_INFO, true)) {
            var sub: Sub? = SubscriptionManager.getPrimarySub(context)

            if (sub != null) {
                var subActive: Boolean = sub?.isActive ?: false
                var subActiveStr: String = context.getString(
                    if (subActive)
                        R.string.subscription_status_active
                    else
                        R.string.subscription_status_expired
                )
                // The active/expired text is stored in the item, but statusVisible = false below
                // hides the status.
                val item = SettingsItem(2,
                    sub.getDisplayName(context), "", subActiveStr, subscriptionListener)
                item.statusVisible = false
                items.add(item)
            }
        }
    }

    /**
     * Always adds the reset row. The delete row follows only when ACCOUNT_DELETION is enabled,
     * which defaults to false. Both rows pass 6 as the first argument.
     */
    fun addAccountItems() {
        items.add(
            SettingsItem(6,
                context.getString(R.string.reset_account), resetListener))
        if(FeatureRegistry.isFeatureEnabled(Constants.FEATURE.ACCOUNT_DELETION, false)) {
            items.add(
                SettingsItem(6,
                    context.getString(R.string.delete_account), deleteListener))
        }
    }

    companion object AccountMenuDefaults {
        /**
         * Log tag taken from the class's canonical name and used by both deletion callbacks.
         */
        private val TAG = AccountMenuBuilder::class.java.canonicalName
    }
}
