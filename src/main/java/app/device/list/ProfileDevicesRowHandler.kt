/*
 * Builds the devices row for the profile screen and hands it to the ProfileActivity that was
 * passed in. The row shows the profile's device count followed by a note on how many devices are
 * paused. Tapping it opens the devices screen.
 */
package app.device.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.ui.ActivityAware
import com.telleria.circlehome.ui.devices.ProfileDevicesActivity
import com.telleria.circlehome.ui.profile.ProfileActivity
import com.tornevan.circle.R

import app.profile.ui.ProfileItem

import logging.Logger

/**
 * Adds the devices row, with the device count and paused count, to the profile screen.
 */
class ProfileDevicesRowHandler : ActivityAware() {

    override fun setActivity(act: Activity) {

        // isEnabled returns true, so this guard never stops the row from being built.
        if (!isEnabled()) return  // NOOP

        val ctx = act.applicationContext

        val profile = CircleProfile.getEditableInstance(ctx)
        val devices = profile.deviceList

        // A null device list gives the count "0" and the empty-string resource as the description.
        val (numDevsStr, desc) = if (devices == null) {
            val desc = ctx.getString(R.string.empty)
            Pair("0", desc)
        } else {
            val numDevices = devices.size
            var numPaused = 0
            // Null entries still count toward numDevices but never as paused. For example, a list
            // of 3 with one paused and one null gives "3" and a paused note with 1.
            for (i in 0 until numDevices) {
                val device = devices[i]
                if (device != null && device.isPaused) numPaused++
            }
            val numOfDevices = numDevices.toString()
            val desc =
                if (numPaused > 0) {
                    // Swaps the placeholder token in the paused text for the paused count. The
                    // match is case-sensitive because ignoreCase is false.
                    ctx.getString(R.string.profiledevicespaused).replace(
                            ctx.getString(R.string.profiledevicespaused_replace),
                            numPaused.toString(), false
                    )
                } else ctx.getString(R.string.empty)
            Pair(numOfDevices, desc)
        }
        val listener = View.OnClickListener { view -> openDevicesScreen(ctx, view) }
        val name = ctx.getString(R.string.devices)
        // The count and the description are joined with one space, for example "3 " followed by
        // the paused text.
        val desc2 = "$numDevsStr $desc"
        val validDeviceStatus = profile.awolDeviceStatus
        Logger.log(TAG, "setUXForActivity awol device? $validDeviceStatus")
        val data = ProfileItem.ProfileItemBuilder()
            .withId(2)
            .withName(name)
            .withDesc(desc2)
            .withIconResId(R.drawable.ic_device_flavor)
            .withShowStatus(validDeviceStatus)
            .withDisabledForNone(false)
            .withRewards(false)
            .withClickListener(listener)
            .withEnabled(isEnabled())
            .build()

        // The cast throws ClassCastException if this handler is given any other activity.
        val profileActivity = act as ProfileActivity
        profileActivity.addProfile(data)
    }

    private fun isEnabled(): Boolean {
        return true
    }

    companion object {
        private val TAG = ProfileDevicesRowHandler::class.java.canonicalName

        private fun openDevicesScreen(context: Context, view: View?) {
            val i = Intent()
            i.setClass(context, ProfileDevicesActivity::class.java)
            // NEW_TASK is needed because the launch uses the application context rather than an
            // Activity. SINGLE_TOP reuses the devices screen if it is already on top.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(i)
        }
    }
}
