/*
 * Sends a profile's off-time changes to the server and reports the result through callbacks the
 * caller supplies. The rewards path hands the sync to the editable profile on an IO coroutine and
 * returns its Job. The toggle path turns the flag into an "On" or "Off" string, builds and
 * enqueues an API call, and sends the parsed JSON or an exception to the listener. The two methods
 * share no state and need no call order.
 */
package com.telleria.circlehome.repositories

import android.content.Context
import app.control.AsyncCallback
import com.telleria.circlehome.logic.CircleResponseParser2
import com.telleria.circlehome.logic.ResultCallback
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.net.AuthAwareCallback
import com.telleria.circlehome.net.CircleMediator
import com.telleria.circlehome.utils.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

object OffTimeRepository {

    val TAG: String? = OffTimeRepository::class.java.canonicalName

    fun updateOffTimeRewards(ctx: Context, resListener: AsyncCallback<Boolean>): Job {
        // GlobalScope ties this work to no caller lifecycle, so the returned Job is the only way
        // to cancel it.
        return GlobalScope.launch(Dispatchers.IO) {
            CircleProfile.getEditableInstance(ctx)
                .syncFlexOffTimesRewards(ctx, resListener)
        }
    }

    fun updateOffTimeToggle(context: Context?, uuid: String?, enable: Boolean, resListener: ResultCallback) {
        val strStatus = if (enable) "On" else "Off"
        val onCall = CircleMediator.createApi(context).updateOffTimes(uuid, strStatus)
        CircleMediator.enqueueAsync(onCall, object : AuthAwareCallback(context) {
            override fun onJsonResponse(response: JSONObject) {
                // statusCode comes from the AuthAwareCallback base, and the full response string
                // goes to the listener whatever the outcome.
                val success = CircleResponseParser2.isSuccessOrCode(response, statusCode)
                val data = response.toString()
                if (!success) {
                    resListener.onFailure(data)
                } else {
                    resListener.onSuccess(data)
                }
            }

            override fun onError(e: Exception) {
                AppLog.logDebug(
                    TAG,
                    "updateOffTimeToggle: handleException: " + e.message
                )
                // e.message can be null, so onFailure may receive null.
                resListener.onFailure(e.message)
            }
        })
    }
}
