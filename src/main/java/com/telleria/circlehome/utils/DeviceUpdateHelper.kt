/*
 * Keeps at most one local-broadcast receiver for device-updated events in shared companion state,
 * and decides per screen class whether to launch MacRandActivity. registerForAsyncUpdates always
 * drops the previous receiver before it may register a new one, so a later caller replaces an
 * earlier caller's callback. showMacRandDialog stores a flag in CircleMediaDatabase keyed by the
 * activity's simple name, so the launch happens at most once per class.
 */
package com.telleria.circlehome.utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.ui.devices.MacRandActivity

class DeviceUpdateHelper {
    companion object {
        private val TAG = DeviceUpdateHelper::class.java.canonicalName
        private var deviceUpdatedReceiver: BroadcastReceiver? = null

        // Store key marking that the MAC randomization dialog was shown for the given screen
        fun getMacWarnDialogKey(c: Class<out Activity>): String {
            // For example, a class named Foo yields "Foo_macWarnDialog".
            return c.simpleName + "_macWarnDialog"
        }

        fun registerForAsyncUpdates(register: Boolean, context: Context?, execute: () -> Boolean) {
            AppLog.logDebug(TAG, "registerForAsyncUpdates mDeviceUpdatedReceiver $register")

            if (context == null) {
                AppLog.logWarning(TAG, "Device updated receiver context null")
                return
            }

            val localBroadcastManager = LocalBroadcastManager.getInstance(context)
            // The unregister happens on every call, so calling with register=false clears the
            // current receiver.
            if (deviceUpdatedReceiver != null) {
                AppLog.logDebug(TAG, "unregister previous receiver")
                localBroadcastManager.unregisterReceiver(deviceUpdatedReceiver!!)
            }

            // The field is nulled even when register is false, which leaves no receiver.
            deviceUpdatedReceiver = null
            if (register) {
                deviceUpdatedReceiver = DeviceUpdatedReceiver(execute)
                val intentFilter = IntentFilter("com.telleria.circlehome.ACTION_NOTIFYDEVICEUPDATED")
                localBroadcastManager.registerReceiver(deviceUpdatedReceiver!!, intentFilter)
            }
        }

        fun showMacRandDialog(i: Intent, ctx: Context, callingClass: Class<out Activity>): Boolean {
            val secureStore = CircleMediaDatabase.get(ctx)
            val macWarnDialogKey = getMacWarnDialogKey(callingClass)
            // Any stored value counts as shown; the stored content is not read.
            val previouslyShown = secureStore.getValue(macWarnDialogKey) != null
            val canExtra = i.hasExtra("com.telleria.circlehome.EXTRA_SHOWMACRAND")
            val showDialog = canExtra && !previouslyShown
            if (showDialog) {
                // The flag is written before the activity starts, so a repeat call sees it and
                // returns false.
                secureStore.storeValue(macWarnDialogKey, "true")
                val intMacRand = Intent()
                intMacRand.setClass(ctx, MacRandActivity::class.java)
                ctx.startActivity(intMacRand)
            }
            AppLog.logDebug(TAG, "showMacRandDialog? $showDialog (alreadyShown, shouldShow) == ($previouslyShown, $canExtra)")
            return showDialog
        }

        private class DeviceUpdatedReceiver constructor(private val execute: () -> Boolean) : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                AppLog.logDebug(TAG, "Received ACTION_NOTIFYDEVICEUPDATED")
                // The Boolean returned by execute is ignored here.
                execute()
            }
        }
    }
}
