/*
 * Turns the JSON reply to the compatibility-test stop request into a String result for an
 * AsyncCallback. The listener gets "OK" when CircleResponseParser2 judges the reply successful,
 * and otherwise an Exception with the parsed error message. Unlike the start callback, no error
 * text is accepted as success here.
 */
package com.telleria.circlehome.hw.net

import android.content.Context
import app.control.AsyncCallback
import com.telleria.circlehome.hw.logic.PairingFlagCallback
import com.telleria.circlehome.logic.CircleResponseParser2
import com.telleria.circlehome.utils.AppLog
import org.json.JSONObject

internal class CompatStopCallback(context: Context, private val listener: AsyncCallback<String>) : PairingFlagCallback(context) {
    override fun onError(e: Exception) {
        super.onError(e)
        AppLog.logDebugWithThrowable(CompatibilityTransport.getTag(), "compatStop response exception: ", e)
        listener.onError(e)
    }

    override fun onJsonResponse(response: JSONObject) {
        super.onJsonResponse(response)
        if (!CircleResponseParser2.isSuccessResponse(response)) {
            listener.onError(Exception(CircleResponseParser2.parseErrorMessage(response)))
            return
        }
        listener.onSuccess("OK")
    }
}
