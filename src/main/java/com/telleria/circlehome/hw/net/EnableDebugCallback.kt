/*
 * Turns the reply to a debug enable or disable request into a Boolean for an AsyncCallback. Both
 * handlers log the requested flag. A JSON reply always ends in onSuccess carrying the
 * isSuccessResponse result, so only exceptions reach listener.onError.
 */
package com.telleria.circlehome.hw.net

import android.content.Context
import app.control.AsyncCallback
import com.telleria.circlehome.hw.logic.PairingFlagCallback
import com.telleria.circlehome.logic.CircleResponseParser2
import com.telleria.circlehome.utils.AppLog
import org.json.JSONObject

internal class EnableDebugCallback(context: Context, private val enable: Boolean, private val listener: AsyncCallback<Boolean>) : PairingFlagCallback(context) {
    override fun onError(e: Exception) {
        // Neither handler here calls the super method, unlike the other PairingFlagCallback
        // subclasses.
        AppLog.logDebug(CompatibilityTransport.getTag(), "enableDebug: enable: " + this.enable + ", error: " + e.message)
        listener.onError(e)
    }

    override fun onJsonResponse(response: JSONObject) {
        AppLog.logDebug(CompatibilityTransport.getTag(), "enableDebug: enable: " + this.enable + ", response: " + response)
        listener.onSuccess(CircleResponseParser2.isSuccessResponse(response))
    }
}
