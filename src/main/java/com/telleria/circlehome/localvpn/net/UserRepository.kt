/*
 * Runs either a settings download or a log upload through GoServiceHelper, picked by the flag, off
 * the main thread.
 */
package com.telleria.circlehome.localvpn.net

import android.content.Context
import com.tornevan.circlego.logic.GoServiceHelper
import com.tornevan.circlego.net.CircleMediator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger

object UserRepository {
    private val TAG: String = UserRepository::class.java.canonicalName

    @JvmStatic
    fun syncFiles(context: Context, resListener: CircleMediator.CircleMediatorCallback, downloadSettings: Boolean) {
        Logger.debug(TAG, "syncFiles START downloadSettings=$downloadSettings")
        // GlobalScope ties the work to no lifecycle and the function returns at once, so the
        // outcome reaches the caller only through resListener.
        GlobalScope.launch(Dispatchers.IO) {
            if (downloadSettings) {
                GoServiceHelper.downloadSettings(context, resListener)
            } else {
                GoServiceHelper.uploadLogs(context, resListener)
            }
        }
    }
}
