/*
 * Reads and writes self-manage settings as string values in CircleMediaDatabase and
 * CircleDatabase2. Per-profile flags use the key "selfManageProfiles" followed by the profile pid,
 * stored as "true" or "false". hasSelfManagedProfile checks that flag for every cached profile,
 * and removeSelfManagedDevice uses the stored device id to drop the device from the cache and run
 * the device remover.
 */
package com.telleria.circlehome.utils

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.analytics.AppEventLogger
import app.control.QueueTaskRunner
import app.database.CircleDatabase2
import app.device.DeviceHelper
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.utils.AppLog.logDebug
import devicetasks.DeviceRemover

object SelfManageUtils {
    private val TAG = SelfManageUtils::class.java.canonicalName

    @JvmStatic
    fun hasSelfManageDeviceId(ctx: Context) : Boolean {
        val deviceId = getSelfManageDeviceId(ctx)
        return (deviceId != null)
    }

    @JvmStatic
    fun getSelfManageDeviceId(ctx: Context): String? {
        val database = CircleMediaDatabase.get(ctx)
        return database.getValue("selfManageDeviceId")
    }

    @JvmStatic
    fun clearInstallId(ctx: Context) {
        val db2 = CircleDatabase2.getDatabase(ctx)
        db2.deleteValue("installId")
    }

    @JvmStatic
    fun setSelfManageProfile(ctx: Context,
                             selfManageProfile: Boolean) {
        val database = CircleMediaDatabase.get(ctx)
        // The key uses the current editable profile's pid, so pid "p1" gives
        // "selfManageProfilesp1".
        val key = "selfManageProfiles"+CircleProfile.getEditableInstance(ctx).getPid()
        if (selfManageProfile) {
            database.storeValue(key, "true")
        } else {
            database.storeValue(key, "false")
        }
    }

    @JvmStatic
    fun isSelfManageProfile(ctx: Context): Boolean {
        val database = CircleMediaDatabase.get(ctx)
        val key = "selfManageProfiles"+CircleProfile.getEditableInstance(ctx).getPid()
        // Only the exact string "true" counts; a missing value or "false" gives false.
        return "true" == database.getValue(key)
    }

    @JvmStatic
    fun hasSelfManagedProfile(ctx: Context): Boolean {
        val database = CircleMediaDatabase.get(ctx)
        val mediator = CacheMediator.getInstance()
        val cachedProfiles = mediator.getCachedProfiles()
        var result = false
        // Stops at the first cached profile flagged "true"; with no cached profiles the result
        // stays false.
        for (profile in cachedProfiles) {
            val key = "selfManageProfiles"+profile.getPid()
            result = "true" == database.getValue(key)
            if (result) {
                break
            }
        }
        return result
    }

    @JvmStatic
    fun saveDeviceInfo(ctx: Context) {
        val db2 = CircleDatabase2.getDatabase(ctx)
        db2.storeValue("deviceName", DeviceHelper.getDeviceName(ctx))
        var ssid = DeviceHelper.getCurrentSsid(ctx)
        logDebug(TAG, "ssid: $ssid")
        // An empty SSID is stored as "unknown".
        if ("" == ssid) {
            ssid = "unknown"
        }
        db2.storeValue("homeSSID", ssid)
    }

    fun getSelfManagedDevicePid(ctx: Context) : String? {
        val database = CircleMediaDatabase.get(ctx)
        // This reads a key that is separate from the self-manage device id.
        return database.getValue("hasSelfManagedDevicePid")
    }

    fun removeSelfManagedDevice(ctx: Context, activity: AppCompatActivity?) {
        val deviceId = getSelfManageDeviceId(ctx)
        // Does nothing when there is no stored id or the id is empty. Otherwise the device leaves
        // the cache before the remover task is attached, and then the removal event is tracked.
        if (deviceId != null && deviceId.length > 0) {
            val device = CacheMediator.getInstance().getCachedDevice(deviceId)
            CacheMediator.getInstance().removeDevice(device)
            CircleUtils.attachPresenters(
                activity,
                QueueTaskRunner(),
                DeviceRemover(ctx, device)
            )
            AppEventLogger.trackSelfManagedDeviceRemoved(ctx)

        }
    }

}
