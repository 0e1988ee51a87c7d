/*
 * Handles the reply to the virtual-device report, which is sent once the unit has been found by
 * broadcast ping. A successful reply stores reportSuccessful as "true" and gives the listener the
 * whole response as a JSON string. An unsuccessful reply or an exception goes to listener.onError.
 * It extends JsonCallback directly instead of PairingFlagCallback.
 */
package com.telleria.circlehome.hw.net

import app.control.AsyncCallback
import app.database.CircleDatabase2
import com.telleria.circlehome.logic.CircleResponseParser2
import com.telleria.circlehome.net.JsonCallback
import com.telleria.circlehome.utils.AppLog
import org.json.JSONObject

internal class ReportVirtualDeviceCallback(private val listener: AsyncCallback<String>, private val database: CircleDatabase2) : JsonCallback() {
    override fun onError(e: Exception) {
        AppLog.logDebug(CompatibilityTransport.getTag(), "reportVirtualDeviceHelper exception: $e")
        listener.onError(e)
    }

    override fun onJsonResponse(response: JSONObject) {
        if (!CircleResponseParser2.isSuccessResponse(response)) {
            val errorMsg = CircleResponseParser2.parseErrorMessage(response)
            listener.onError(Exception(errorMsg))
            return
        }
        AppLog.logDebug(CompatibilityTransport.getTag(), "reportVirtualDeviceHelper successful $response storing success flag")
        // The flag is written before the listener is called, and it is never reset here, so a
        // later failed report leaves an earlier "true" in place.
        database.storeValue("reportSuccessful", "true")
        listener.onSuccess(response.toString())
    }
}
