/*
 * Each @OnLifecycleEvent method runs when the lifecycle this observer is registered with reaches
 * that event. The launch count is stored as a decimal string in CircleMediaDatabase under
 * totalAppLaunches.
 */
package com.telleria.circlehome.utils

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.telleria.circlehome.model.CircleMediaDatabase

/*
 * Tracks app lifecycle events: counts app launches and refreshes the
 * Crashlytics user details when the app comes to the foreground.
 */

class AppLifecycleObserver(
    private val ctx: Context
) : LifecycleObserver {

    companion object {
        private val TAG = AppLifecycleObserver::class.java.canonicalName
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun appCreate() {
        AppLog.logDebug(TAG, "App onCreate")
        val settingsStore = CircleMediaDatabase.get(ctx)
        // A missing key defaults to "0", so the first create stores "1"; a stored value that is
        // not an integer makes toInt throw.
        val launches: String = settingsStore.getValue("totalAppLaunches", "0")!!
        val launchesToInt: Int = launches.toInt() + 1
        val totalLaunches: String = launchesToInt.toString()
        settingsStore.storeValue("totalAppLaunches", totalLaunches)
        AppLog.logDebug(TAG, "Total app launches: $totalLaunches")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun appToBackground() {
        AppLog.logDebug(TAG, "App onStop")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun appToForeground() {
        AppLog.logDebug(TAG, "App onStart")
        // Runs on every ON_START, so the Crashlytics keys follow the current login state each time
        // the app returns to the foreground.
        CrashlyticsHelper.setUserDetails(ctx)
    }

}
