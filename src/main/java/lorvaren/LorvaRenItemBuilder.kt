/*
 * Builds the rows of a hardware-management settings list and attaches click handlers that confirm
 * and run device actions. The protected add methods append SettingsItem rows to whatever list the
 * adapter's getItems returns, and none of them notify the adapter. Each action handler first shows
 * a confirm/cancel dialog. On confirm it queues a Task on the HomeActivity overlay controller, and
 * the task's ResultCallback then reloads the adapter, logs the outcome or reports a failure. The
 * activity passed in must be a HomeActivity, because construction and every confirmed action cast
 * to it.
 */
package lorvaren

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.circlelist.CircleListAdapter
import app.circlelist.SettingsItem
import app.control.AsyncTaskPool
import app.control.QueueTaskRunner
import app.control.ResultCallback
import hardware.DisableHardwareTask
import hardware.ProvisioningErrorReport
import hardware.RebootRequest
import app.ui.bottomsheet.Task
import com.telleria.circlehome.Constants
import com.telleria.circlehome.hw.logic.HwActions
import com.telleria.circlehome.hw.ui.UpdateWifiPasswordActivity
import com.telleria.circlehome.hw.ui.wifibackup.FindHWActivityWB
import com.telleria.circlehome.logic.QueryAllTask
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.HWInfo
import com.telleria.circlehome.settings.ui.hardware.SignalStrengthActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.ui.HomeActivity
import com.telleria.circlehome.utils.AlertDialogHelper
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R

open class LorvaRenItemBuilder(val context: Context, val activity: FragmentActivity, protected val mRVAdapter: CircleListAdapter) {

    /**
     * Fetched once at construction, so a FragmentActivity that is not a HomeActivity fails here
     * with a ClassCastException. The remove, reboot and set-enabled handlers all share this one
     * runner.
     */
    private val hostManager: QueueTaskRunner = (activity as HomeActivity).getOverlayController()

    /**
     * Calls the adapter on every access instead of caching the list, so each add method writes to
     * whatever list the adapter currently returns.
     */
    val items: MutableList<SettingsItem>
        get() = mRVAdapter.getItems()

    /**
     * The row offers the opposite of the current state. For example, with hwInfo.enabled = true
     * the label is manage_disable and the handler is built with enabled = false, so the handler's
     * flag is the target state, not the current one.
     */
    protected fun addToggleItem(hwInfo: HWInfo) {
        val isEnabled = hwInfo.enabled
        val toggleMsgResId = if (isEnabled) R.string.manage_disable else R.string.manage_enable
        val toggleHwStr = context.resources.getString(toggleMsgResId)
        AppLog.logDebug(TAG, "disableEnable? isEnabled=" + isEnabled +
                " toggleHwStr=" + toggleHwStr)
        items.add(SettingsItem(3, toggleHwStr,
            SetEnabledClickHandler(!isEnabled, hwInfo.cuuid)))
    }

    /**
     * Returns false and adds nothing when the device reports no firmware version. Otherwise it
     * adds a value-only row with no arrow or status, showing the version string.
     */
    protected fun addFirmwareItem(hwInfo: HWInfo): Boolean {
        val fwVersion = hwInfo.fwVersion ?: return false
        val item =
            SettingsItem(2, context.getString(R.string.manage_fwversion), "", fwVersion, null)
        item.showArrow = false
        item.statusVisible = false
        item.showValue = true
        items.add(item)
        return true
    }

    protected fun addHomebaseFullItem() {
        items.add(SettingsItem(1, context.getString(R.string.homebase_full)))
    }

    protected fun addRemoveItem(hwInfo: HWInfo) {
        val removeHwStr = context.resources.getString(R.string.manage_remove)
        items.add(
            SettingsItem(
                6,
                removeHwStr, RemoveClickHandler(hwInfo.cuuid)
            )
        )
    }

    protected fun addRebootItem(hwInfo: HWInfo) {
        val rebootHwStr = context.resources.getString(R.string.manage_reboot)
        items.add(
            SettingsItem(
                3, rebootHwStr,
                RebootClickHandler(hwInfo.cuuid)
            )
        )
    }

    /**
     * Has three outcomes. A known paired SSID adds a paired-SSID row and an update-password row.
     * No SSID but wifi backup available adds a single backup-pairing row. Otherwise no row is
     * added.
     */
    protected fun addPairedWifiItem(hwInfo: HWInfo) {
        val pairedSSID = hwInfo.pairedSSID
        val pairedCuuid = hwInfo.cuuid
        val secureStore = CircleMediaDatabase.get(context)
        val wifiBackupAvailable = HwActions.isWifiBackupAvailable(hwInfo)
        AppLog.logDebug(TAG, "addPairedWifiItem pairedSSID=" + pairedSSID +
            ", wifiBackupAvailable=" + wifiBackupAvailable)

        if (pairedSSID != null) {
            // Writes to the store only when the SSID differs from the saved one, so an unchanged
            // SSID causes no write.
            if (pairedSSID != secureStore.getValue("pairedSSID")) {
                AppLog.logDebug(TAG, "Updating saved home SSID, Circle re-paired")
                secureStore.storeValue("pairedSSID", pairedSSID)
            }

            // add Paired Wifi item
            items.add(pairedWifiItem(context, pairedSSID))

            // update Wifi item
            items.add(updateWifiItem(context, pairedCuuid))
        } else if (wifiBackupAvailable) {
            items.add(backupWifiItem(context, hwInfo))
        }
    }

    /**
     * The feature flag defaults to false when unset. The ethernet test ignores case, and a null
     * networkStatus compares unequal, so a device with unknown status still gets the
     * signal-strength row.
     */
    protected fun addWifiStrengthItem(hwInfo: HWInfo) {
        if (FeatureRegistry.isFeatureEnabled(Constants.FEATURE.WIFISIGNALSTRENGTH, false)) {
            val networkStatus = hwInfo.networkStatus
            val isEthernet = "ethernet".equals(networkStatus, ignoreCase = true)
            AppLog.logDebug(TAG, "Network status: $networkStatus, ethernet? $isEthernet")
            if (!isEthernet) {
                items.add(
                    SettingsItem(
                        2,
                        context.getString(R.string.manage_wifistrength),
                        wifiStrengthClickListener
                    )
                )
            }
        }
    }


    /**
     * Used only when no paired SSID is known. The row's handler opens the backup-pairing search
     * for this device's cuuid.
     */
    private fun backupWifiItem(context: Context, hwInfo: HWInfo): SettingsItem {
        return SettingsItem(
            3,
            context.getString(R.string.manage_pairwifibackup),
            FindBackupClickHandler(hwInfo.cuuid)
        )
    }

    /**
     * Display-only row: the arrow and status are hidden and the SSID is shown as its value text.
     */
    private fun pairedWifiItem(context: Context, pairedSSID: String): SettingsItem {
        val pairedWifiItem = SettingsItem(
            2, context.getString(R.string.manage_pairedwifi),
            "", pairedSSID, null
        )
        pairedWifiItem.showArrow = false
        pairedWifiItem.statusVisible = false
        pairedWifiItem.showValue = true
        return pairedWifiItem
    }

    /**
     * The listener captures the context and cuuid at build time, so a click always targets the
     * device the row was built for.
     */
    private fun updateWifiItem(context: Context, pairedCuuid: String): SettingsItem {
        val cuuidListener = View.OnClickListener {
            startUpdateWifi(context, pairedCuuid, it)
        }
        val updateWifiItem = SettingsItem(
            2,
            context.getString(R.string.manage_updatewifi),
            cuuidListener
        )
        updateWifiItem.showArrow = true
        return updateWifiItem
    }

    private fun startUpdateWifi(ctx: Context, pairedCuuid: String, v: View) {
        // The cuuid travels as an extra under this key. NEW_TASK lets the start succeed from a
        // non-activity context, and SINGLE_TOP reuses the screen if it is already on top.
        val i = Intent(ctx, UpdateWifiPasswordActivity::class.java)
        i.putExtra("com.telleria.circlehome.EXTRA_CUUID", pairedCuuid)
        i.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
            or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        ctx.startActivity(i)
    }

    /**
     * Launched from the builder's activity with no extras, so the signal screen gets no device id
     * from here.
     */
    private fun openSignalStrength(v: View) {
        val intent = Intent()
        intent.setClass(activity, SignalStrengthActivity::class.java)
        activity.startActivity(intent)
    }


    /**
     * The cuuid may be null, in which case the extra is put with a null value. The intent targets
     * the class through the application context but is started from the activity, so no NEW_TASK
     * flag is set.
     */
    inner class FindBackupClickHandler(private val cuuid: String?) : View.OnClickListener {
        override fun onClick(v: View) {
            val ctx: Context = activity.applicationContext
            val intent = Intent()
            intent.putExtra("com.telleria.circlehome.EXTRA_CUUID", cuuid)
            intent.setClass(ctx, FindHWActivityWB::class.java)
            activity.startActivity(intent)
        }
    }

    /** Open signal strength activity on clicking WiFi strength item */
    private val wifiStrengthClickListener: View.OnClickListener = View.OnClickListener {
        openSignalStrength(it)
    }


    /**
     * Handle a click on the "Remove" button
     */
    internal inner class RemoveClickHandler(private val cuuid: String?) : View.OnClickListener {
        /**
         * The positive button starts the removal. The negative button only dismisses, so
         * cancelling leaves the device and the list untouched.
         */
        override fun onClick(v: View) {
            val listenerMain = DialogInterface.OnClickListener { di, i ->
                onRemoveConfirmed(di, i) }
            val listener = DialogInterface.OnClickListener { di, i ->
                dismissDialog(di, i) }

            val title = context.resources.getString(R.string.manage_remove)
            val body = context.resources.getString(R.string.manage_remove_msg)
            AlertDialogHelper.showAlertWithListeners(activity, title, body,
                    R.string.remove, R.string.cancel, listenerMain, listener)
        }

        private fun onRemoveConfirmed(di: DialogInterface, i: Int) {
            removeHardware()
        }

        /**
         * The task is queued first and the runner is then asked to execute for the HomeActivity.
         * Its Boolean result is routed to onRemoveResult.
         */
        private fun removeHardware() {
            val task: Task<Boolean> = ProvisioningErrorReport(cuuid)
            task.setCallback(app.control.ResultCallback { result ->
                onRemoveResult(result)
            })
            hostManager.addTask(task)
            hostManager.executeForActivity(activity as HomeActivity)
        }

        /**
         * On success the hardware list is re-queried before the rows are rebuilt. On failure only
         * a dialog is shown and the list stays as it was.
         */
        private fun onRemoveResult(result: Boolean) {
            AppLog.logDebug(TAG, "removeHardware handleResult=$result")
            if (result) {
                queryAllHardware()
            } else {
                showRemoveFailureDialog()
            }
        }

        /**
         * Runs on AsyncTaskPool's thread pool. Unlike the other actions, this only adds the task
         * to the runner; executeForActivity is not called here.
         */
        private fun queryAllHardware() {
            val task: Task<Boolean> = QueryAllTask(context, true)
            task.setCallback(ResultCallback { result ->
                onQueryAllResult(result)
            })
            task.setExecutor(AsyncTaskPool.THREAD_POOL_EXECUTOR)
            hostManager.addTask(task)
        }

        /**
         * Reloads and redraws the adapter whatever the query result, so the removed device's rows
         * are rebuilt from the reloaded data.
         */
        private fun onQueryAllResult(result: Boolean) {
            AppLog.logDebug(TAG, "queryAll handleResult=$result")
            mRVAdapter.loadItems()
            mRVAdapter.notifyDataSetChanged()
        }

        /**
         * A single OK button whose listener does nothing. The returned dialog is not kept by the
         * caller.
         */
        private fun showRemoveFailureDialog(): AlertDialog? {
            return AlertDialogHelper.showAlertWithButtons(activity,
                    R.string.checkinternetconnection,
                    R.string.removehw_failure, R.string.ok,
                    R.string.empty, { di: DialogInterface?, i: Int -> doNothing(di, i) }, null)
        }

        private fun doNothing(di: DialogInterface?, i: Int) {}
        private fun dismissDialog(dialog: DialogInterface, id: Int) {
            dialog.dismiss()
        }

    }

    /**
     * Handle a click on the "Reboot" button
     */
    internal inner class RebootClickHandler(private val cuuid: String) : View.OnClickListener {

        /**
         * Logs when the row is built, not when it is clicked, so the log shows every rebuild of
         * the list.
         */
        init {
            AppLog.logDebug(TAG, "RebootHWClickHandler cuuid: $cuuid")
        }

        /**
         * Same confirm/cancel pattern as removal, using the reboot title, message and button text.
         */
        override fun onClick(v: View) {
            val listenerMain =
                    DialogInterface.OnClickListener { di, i ->
                        onRebootConfirmed(di, i) }
            val listener =
                    DialogInterface.OnClickListener { di, i ->
                        dismissDialog(di, i) }

            val title = context.resources.getString(R.string.manage_reboot)
            val body = context.resources.getString(R.string.manage_reboot_msg)
            AlertDialogHelper.showAlertWithListeners(activity, title, body,
                    R.string.reboot, R.string.cancel, listenerMain, listener)
        }

        /**
         * The reboot request carries only the cuuid. Its result is logged and nothing else, so the
         * list is not refreshed after a reboot.
         */
        private fun onRebootConfirmed(di: DialogInterface, i: Int) {
            val task: Task<Boolean> = RebootRequest(cuuid)
            task.setCallback(app.control.ResultCallback {
                onRebootResult(it)
            })
            hostManager.addTask(task)
            hostManager.executeForActivity(activity as HomeActivity)
        }

        private fun onRebootResult(result: Boolean) {
            if (result) {
                AppLog.logDebug(TAG, "reboot onSuccess")
            } else {
                AppLog.logDebug(TAG, "reboot onFailure")
            }
        }

        private fun dismissDialog(dialog: DialogInterface, id: Int) {
            dialog.dismiss()
        }
    }


    /**
     * Handle a click on the "Set enabled" button
     */
    internal inner class SetEnabledClickHandler(private val enabled: Boolean, private val cuuid: String) : View.OnClickListener {

        init {
            AppLog.logDebug(TAG, "SetEnabledHWClickHandler cuuid: $cuuid enabled: $enabled")
        }

        /**
         * The dialog text follows the target state: enabled = true shows the enable title, message
         * and button, and false shows the disable ones.
         */
        override fun onClick(v: View) {
            val listenerMain =
                    DialogInterface.OnClickListener { di, i -> onSetEnabledConfirmed(di, i) }
            val listener =
                    DialogInterface.OnClickListener { di, i -> dismissDialog(di, i) }

            val title: String
            val body: String
            val actionText: Int
            if (enabled) {
                title = context.resources.getString(R.string.manage_enable)
                body = context.resources.getString(R.string.manage_enable_msg)
                actionText = R.string.enable

            } else {
                title = context.resources.getString(R.string.manage_disable)
                body = context.resources.getString(R.string.manage_disable_msg)
                actionText = R.string.disable
            }
            AlertDialogHelper.showAlertWithListeners(activity, title, body, actionText, R.string.cancel, listenerMain, listener)
        }

        /**
         * Passes the target state held by this handler, so confirming on a currently enabled
         * device sends enabled = false.
         */
        private fun onSetEnabledConfirmed(di: DialogInterface?, i: Int) {
            val task: Task<Boolean> = DisableHardwareTask(cuuid, enabled)
            task.setCallback(app.control.ResultCallback {
                onSetEnabledResult(it)
            })
            hostManager.addTask(task)
            hostManager.executeForActivity(activity as HomeActivity)
        }

        /**
         * On success the list is rebuilt on the UI thread, because the callback may arrive on
         * another thread. On failure a connection error is shown and the rows keep their old
         * labels.
         */
        private fun onSetEnabledResult(result: Boolean) {
            if (result) {
                AppLog.logDebug(TAG, "setHWEnabled onSuccess")
                activity.runOnUiThread {
                    refreshList()
                }
            } else {
                AppLog.logDebug(TAG, "setHWEnabled onFailure")
                UiHelper.showConnectError(context)
            }
        }

        private fun refreshList() {
            mRVAdapter.loadItems()
            mRVAdapter.notifyDataSetChanged()
        }

        private fun dismissDialog(dialog: DialogInterface, id: Int) {
            dialog.dismiss()
        }

    }

    companion object {

        /**
         * Log tag taken from the class's canonical name and shared by all of the handlers.
         */
        private val TAG = LorvaRenItemBuilder::class.java.canonicalName
    }
}
