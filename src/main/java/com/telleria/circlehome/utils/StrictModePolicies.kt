/*
 * Writes debug log lines for turning off the thread and VM policies; the shown helpers do nothing
 * but log.
 */
package com.telleria.circlehome.utils

import com.telleria.circlehome.utils.AppLog.logDebug

object StrictModePolicies {
    private val TAG = StrictModePolicies::class.java.canonicalName
    fun disablePolicies() {
        logDebug(TAG, "setPolicies enabled?=false")
        disableThreadPolicy()
        disableVmPolicy()
    }

    private fun disableThreadPolicy() {
        logDebug(TAG, "setThreadPolicy false")
    }

    private fun disableVmPolicy() {
        logDebug(TAG, "setVMPolicy false")
    }
}
