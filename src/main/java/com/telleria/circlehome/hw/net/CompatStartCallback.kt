/*
 * Turns the JSON reply to the compatibility-test start request into a String result for an
 * AsyncCallback. On both paths the PairingFlagCallback base handler runs first. The listener then
 * gets either "OK" or an Exception that carries the parsed error message.
 */
package com.telleria.circlehome.hw.net

import android.content.Context
import app.control.AsyncCallback
import com.telleria.circlehome.hw.logic.PairingFlagCallback
import com.telleria.circlehome.logic.CircleResponseParser2
import com.telleria.circlehome.utils.AppLog
import org.json.JSONObject

internal class CompatStartCallback(context: Context, private val listener: AsyncCallback<String>) : PairingFlagCallback(context) {
    override fun onError(e: Exception) {
        super.onError(e)
        AppLog.logDebugWithThrowable(CompatibilityTransport.getTag(), "compatStart response exception: ", e)
        listener.onError(e)
    }

    override fun onJsonResponse(response: JSONObject) {
        super.onJsonResponse(response)
        val errorMessage = CircleResponseParser2.parseErrorMessage(response)

        // an error message containing "enabled" is also accepted as success
        val isSuccessResponse = CircleResponseParser2.isSuccessResponse(response)
        // A failed reply counts as success when its error message contains "enabled". Only other
        // failures reach the listener as errors, and for those the message is parsed again from
        // the response instead of reusing errorMessage.
        if (!(isSuccessResponse || errorMessage.contains("enabled"))) {
            listener.onError(Exception(CircleResponseParser2.parseErrorMessage(response)))
            return
        }
        listener.onSuccess("OK")
    }
}
