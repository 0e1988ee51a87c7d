package com.telleria.circlehome.hw.ui

import android.content.Intent
import com.telleria.circlehome.hw.ui.wifibackup.FindHWActivityWB
import logging.Logger

/**
 * Variant of FindHWActivityWB used when updating the WiFi of a device.
 *
 * On a cuuid match it continues to ChooseWiFiActivity; on a ping or cuuid
 * query error it continues to ConnectHotspotActivity. Both are launched with
 * com.telleria.circlehome.EXTRA_CUUID and
 * com.telleria.circlehome.EXTRA_UPDATEWIFI set to true.
 */
class FindHWUpdateWiFiActivity : FindHWActivityWB() {

  /**
   * true opens ChooseWiFiActivity and false opens ConnectHotspotActivity; both receive the cuuid
   * and EXTRA_UPDATEWIFI set to true.
   */
  private fun launchNextScreen(chooseWifi: Boolean) {
    val nextClass: Class<*> = if (chooseWifi) {
      ChooseWiFiActivity::class.java
    } else {
      ConnectHotspotActivity::class.java
    }
    val nextIntent =
        Intent(applicationContext, nextClass)
            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra("com.telleria.circlehome.EXTRA_CUUID", cuuid)
            .putExtra("com.telleria.circlehome.EXTRA_UPDATEWIFI", true)
    startActivity(nextIntent)
    // finish removes this screen, so back from the next one skips it.
    finish()
  }

  private fun launchConnectHotspot() {
    launchNextScreen(false)
  }

  /**
   * A ping error shows no error screen here; it continues to the hotspot connection.
   */
  override fun showPingError() {
    Logger.debug(TAG, "onPingPongError")
    launchConnectHotspot()
  }

  /**
   * A cuuid query error is handled the same way as a ping error.
   */
  override fun showCuuidError() {
    Logger.debug(TAG, "onQueryCUUIDError")
    launchConnectHotspot()
  }

  override fun openPairWiFiBackup() {
    Logger.debug(TAG, "handleCUUIDMatch")
    launchNextScreen(true)
  }

  companion object {
    private val TAG = FindHWUpdateWiFiActivity::class.java.canonicalName
  }
}
