/*
 * Calls NetworkHelper.bindWifi with true on construction and with false on an error; a JSON
 * response leaves that binding unchanged.
 */
package com.telleria.circlehome.hw.logic

import android.content.Context
import com.telleria.circlehome.net.JsonCallback
import com.telleria.circlehome.net.NetworkHelper
import org.json.JSONObject

open class PairingFlagCallback(private val context: Context) : JsonCallback() {

  init {
    NetworkHelper.bindWifi(context, true)
  }

  override fun onJsonResponse(resp: JSONObject) {
    // bind wifi has been already done in init
  }

  override fun onError(e: Exception) {
    NetworkHelper.bindWifi(context, false)
  }
}
