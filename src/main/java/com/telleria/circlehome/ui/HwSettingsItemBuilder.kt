/*
 * Builds settings list rows for each cached hardware unit and connects their switches to device
 * calls. addItemsForAllHw walks the cached hardware and appends rows for each unit in a fixed
 * order. The default-home switch runs an HwPingTask, asks for confirmation only when turning on,
 * and writes the returned profile into the cached overall status. The debug switch is not appended
 * at once: its index is recorded, and HwItemAddCallback inserts it on the UI thread after a
 * broadcast ping succeeds, then notifies the adapter. Failed device calls either reset the row's
 * enabled flag or hand the switch to setCheckedSilently.
 */
package com.telleria.circlehome.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.circlelist.CircleListAdapter
import app.circlelist.SettingsItem
import app.control.AsyncCallback
import app.network.BroadcastPinger
import com.telleria.circlehome.extensions.setCheckedSilently
import com.telleria.circlehome.hw.logic.HwPingTask
import com.telleria.circlehome.hw.net.CompatibilityTransport
import com.telleria.circlehome.hw.ui.HWRouterCompatibilityActivity
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.HWInfo
import com.telleria.circlehome.utils.AlertDialogHelper
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R
import lorvaren.LorvaRenItemBuilder

class HwSettingsItemBuilder(
    ctx: Context,
    activity: FragmentActivity,
    adapter: CircleListAdapter
) : LorvaRenItemBuilder(ctx, activity, adapter) {

    companion object {
        /**
         * Tag for log lines, set to the class's fully qualified name.
         */
        private val TAG = HwSettingsItemBuilder::class.java.canonicalName
    }

    private fun addDefaultHomeSwitch() {
        val item = SettingsItem(
            2,
            context.getString(R.string.assign_to_home_switch),
            null
        )

        // isDefaultHome is read once here and captured by the listener, so a later failure
        // restores enabled to this original value, not a freshly read one.
        val cacheMediator = CacheMediator.getInstance()
        val overallStatus = cacheMediator.cachedOverallStatus
        val isDefaultHome = overallStatus.isDefaultAssignedProfileHome()

        item.enabled = isDefaultHome

        // profile ids sent for the checked and the unchecked state
        val TURN_ON = "0".toInt()
        val TURN_OFF = "1".toInt()

        // The listener forwards both profile values so that onAutoAssignToggled can pick 0 for
        // checked and 1 for unchecked.
        val checkChangedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            onAutoAssignToggled(TURN_ON, TURN_OFF, cacheMediator, item, isDefaultHome, buttonView, isChecked)
        }

        // The row always starts checked; isDefaultHome only drives its enabled flag.
        item.checked = true
        item.setCheckedChangeListener(checkChangedListener)
        items.add(item)
    }

    private fun onAutoAssignToggled(
        TURN_ON: Int,
        TURN_OFF: Int,
        cacheMediator: CacheMediator,
        addMe: SettingsItem,
        isDefaultHome: Boolean,
        buttonView: CompoundButton?,
        isChecked: Boolean
    ) {
        // Checked maps to TURN_ON (0) and unchecked to TURN_OFF (1); this value is both given to
        // the task and matched in the when below.
        val assignedProfile = if (isChecked) TURN_ON else TURN_OFF
        // The task and its callback are built before any dialog is shown, so the confirmed path
        // runs this same instance.
        val pinger = HwPingTask(context, assignedProfile)
        pinger.setCallback { resPair ->
            run {
                onDefaultProfileUpdated(cacheMediator, addMe, isDefaultHome, resPair)
            }
        }
        // when compares by value against the parameter, so switching on shows the dialog first and
        // any other value starts the task without asking.
        when (assignedProfile) {
            TURN_ON -> {
                // ASK USER FOR CONFIRMATION FIRST
                val title = activity.getString(R.string.alert_title_auto_assign)
                val body = activity.getString(R.string.alert_msg_auto_assign)
                AlertDialogHelper.showAlertWithoutCancel(activity, title, body, R.string.ok) { di, it ->
                    onAutoAssignConfirmed(pinger, di, it)
                }
            }
            else -> {
                // RUN THE TASK RIGHT AWAY
                CircleUtils.attachPresenter(activity as AppCompatActivity, pinger)
            }
        }
    }

    private fun onDefaultProfileUpdated(
        cacheMediator: CacheMediator,
        addMe: SettingsItem,
        isDefaultHome: Boolean,
        resPair: Pair<Boolean, Any?>
    ) {
        // resPair.first marks success. On success, second is cast to Number and narrowed with
        // toInt, so a non-Number second would throw ClassCastException.
        if (resPair.first) {
            AppLog.logWarning(TAG, "default profile updated: ${resPair.second}")
            val cachedOverallStatus = cacheMediator.cachedOverallStatus
            cachedOverallStatus.setDefaultAssignedProfile((resPair.second as Number).toInt())
        } else {
            AppLog.logWarning(TAG, "failed to update default profile")
            // On failure, the row's enabled flag goes back to the value captured when the row was
            // built, and a connection error is shown.
            addMe.enabled = isDefaultHome
            UiHelper.showConnectError(context)
        }
    }

    private fun onAutoAssignConfirmed(pinger: HwPingTask, dialogInterface: DialogInterface, it: Int) {
        // The dialog is dismissed before the task is attached; the button index is not used.
        dialogInterface.dismiss()
        CircleUtils.attachPresenter(activity as AppCompatActivity, pinger)
    }

    private fun addRouterCompatibilityItem() {
        // Tapping the row opens the router compatibility screen; showArrow marks the row as one
        // that navigates.
        val onClick = View.OnClickListener { openRouterCompatibility(it) }
        val title = context.getString(R.string.router_compatibility)
        val item = SettingsItem(2, title, onClick)
        item.showArrow = true
        items.add(item)
    }

    private fun openRouterCompatibility(it: View) {
        val intent = Intent(context, HWRouterCompatibilityActivity::class.java)
        activity.startActivity(intent)
    }

    private fun addDebugSwitch() {
        val item = SettingsItem(2, context.getString(R.string.debug_switch), null)
        val db = CircleMediaDatabase.get(context)
        val debugEnabled = db.getValue("hwDebugEnabled")
        // enabled is true only when the stored flag is exactly the string "true"; any other stored
        // value leaves it false.
        item.enabled = debugEnabled == true.toString()

        // Declared as a nullable var first so the lambda can refer to itself: the callbacks and
        // the cancel handler pass this same listener to setCheckedSilently.
        var checkedListener: CompoundButton.OnCheckedChangeListener? = null
        checkedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            val resListener = object : AsyncCallback<Boolean>() {
                override fun onError(e: Throwable) {
                    buttonView.setCheckedSilently(checkedListener!!)
                }

                // A false result hands the switch to setCheckedSilently; only a true result stores
                // the switch's current checked state as the debug flag.
                override fun onSuccess(result: Boolean) {
                    if (!result) buttonView.setCheckedSilently(checkedListener!!)
                    else db.storeValue("hwDebugEnabled", buttonView.isChecked.toString())
                }
            }

            // Turning on needs confirmation in a dialog before enableDebug(true) runs, and turning
            // off calls enableDebug(false) at once. Cancelling dismisses the dialog and hands the
            // switch to setCheckedSilently.
            when (isChecked) {
                true -> AlertDialogHelper.showAlertWithListeners(
                    activity,
                    activity.getString(R.string.areyousure),
                    activity.getString(R.string.alert_msg_debug_mode),
                    R.string.enable,
                    R.string.cancel,
                    { di, it -> onDebugEnableConfirmed(resListener, di, it) },
                    { di, it -> onDebugCancelled(buttonView, checkedListener!!, di, it) })
                else -> CompatibilityTransport.enableDebug(context, false, resListener)
            }
        }

        item.checked = true
        item.setCheckedChangeListener(checkedListener)
        // position is the list size before any later rows are appended, so the switch lands where
        // it would have been if added now. For example, with 5 rows before it, it is inserted at
        // index 5 once the ping succeeds.
        val position = items.size

        // ADD ITEM ONLY WHEN PINGOK
        val pingBroadcast = BroadcastPinger()
        // No item is added here, so addItemsForAllHw does not count the debug switch.
        pingBroadcast.pingNetwork("blue", HwItemAddCallback(context, this, position, item))
    }

    private fun onDebugEnableConfirmed(
        resListener: AsyncCallback<Boolean>,
        dialogInterface: DialogInterface,
        it: Int
    ) {
        CompatibilityTransport.enableDebug(context, true, resListener)
    }

    private fun onDebugCancelled(
        buttonView: CompoundButton,
        checkedListener: CompoundButton.OnCheckedChangeListener,
        di: DialogInterface,
        it: Int
    ) {
        di.dismiss()
        buttonView.setCheckedSilently(checkedListener)
    }

    /**
     * Ping callback that stores the reported address and inserts the debug row.
     */
    private class HwItemAddCallback(
        private val ctx: Context,
        private val builder: HwSettingsItemBuilder,
        private val position: Int,
        private val item: SettingsItem
    ) : BroadcastPinger.PingCallback {

        // the item is inserted at most once
        private var addedCount = 0

        override fun onSuccess(arg: String?) {
            // A non-null argument is stored as circleIpAddr before the insertion check, so every
            // successful ping refreshes it.
            if (arg != null) {
                val db = CircleMediaDatabase.get(ctx)
                db.storeValue("circleIpAddr", arg)
            }
            // The counter is incremented before posting, so a second success that arrives before
            // the posted block runs is still skipped.
            if (addedCount < 1) {
                addedCount++
                // The list change and adapter notifications are posted to the UI thread because
                // this callback is not tied to it.
                builder.activity.runOnUiThread {
                    builder.items.add(position, item)
                    notifyItemAdded(
                        this@HwItemAddCallback.builder,
                        this@HwItemAddCallback.position
                    )
                }
            }
        }

        override fun onError(e: Exception) {
            // PING ERRORS ARE IGNORED
        }

        private fun notifyItemAdded(builder: HwSettingsItemBuilder, i: Int) {
            // Only the single inserted index is notified, matching the single add above.
            builder.mRVAdapter.notifyItemInserted(i)
        }
    }

    private fun addItemsForHw(info: HWInfo) {
        addHomebaseFullItem()
        addFirmwareItem(info)
        addDefaultHomeSwitch()
        // Row order is fixed, and the debug switch's index comes from how many rows precede it at
        // this point.
        addDebugSwitch()
        addRouterCompatibilityItem()
        addPairedWifiItem(info)
        addWifiStrengthItem(info)
        addToggleItem(info)
        addRebootItem(info)
        addRemoveItem(info)
    }

    /**
     * Returns how many rows were appended synchronously: with 4 rows before and one unit adding 6,
     * it returns 6. No hardware returns 0, and the debug switch, which arrives later, is never
     * counted.
     */
    fun addItemsForAllHw(): Int {
        val cacheMediator = CacheMediator.getInstance()
        val hwCache = cacheMediator.hwCache
        val origSize = items.size
        val hwCount = cacheMediator.hwCount
        for (hwNum in 0 until hwCount) {
            addItemsForHw(hwCache[hwNum])
        }
        val itemsAdded = items.size - origSize
        AppLog.logDebug(TAG, "itemsAdded=$itemsAdded")
        return itemsAdded
    }
}
