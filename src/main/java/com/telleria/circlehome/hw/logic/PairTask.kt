/*
 * Pairs hardware with the home Wi-Fi as a chain of callbacks that the background thread waits on.
 * startPairing fetches the CUUID and local token, updateWiFiConfig sends the network name and
 * password to the hardware, and pollForPairingSuccess then asks for the pairing status up to
 * maxRetries times, one second apart, on threads of its own. Before each query handleWifiStatus
 * puts the phone back on the hotspot or home network and pings for the hardware's address. Each
 * ending writes pairingResult before markSuccess or markFailure, so doInBackground returns it once
 * awaitResult unblocks.
 */
package com.telleria.circlehome.hw.logic

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.control.AsyncCallback
import com.telleria.circlehome.hw.net.CompatibilityTransport
import com.telleria.circlehome.hw.ui.WiFiPasswordActivity
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.utils.CircleIdentity
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.core.util.Validation
import java.lang.ref.WeakReference
import logging.Logger
import app.setup2.HardwareConfig
import app.setup2.PairingState
import app.network.BroadcastPinger
import app.network.NetworkUtils
import app.ui.bottomsheet.Task

/** Pairs the hardware with the home network on a background [Task]. */
class PairTask(act: AppCompatActivity, private val pairingInfo: HardwareConfig) :
  Task<PairingState>() {

  /**
   * Each queryWiFi answer of pairing counts one down: polling starts at 30 and the call with 0
   * ends the task, so at most 30 status queries are sent.
   */
  private val maxRetries = 30
  private val activityRef: WeakReference<AppCompatActivity> = WeakReference(act)
  /**
   * Last status from queryWiFi; once retries run out, attach failed ends as failure and anything
   * else, null included, as unknown.
   */
  private var status: String? = null // web result status text

  private var pairingResult: WiFiPasswordActivity.PairingResult? = null

  /**
   * The steps chain through callbacks: CUUID query, then the Wi-Fi config update, then status
   * polling. awaitResult blocks until one of them calls markSuccess or markFailure.
   */
  override fun doInBackground(vararg voids: Void): PairingState {
    Logger.logDebug(TAG, "doInBackground")
    // local network communication
    startPairing()

    // wait for task to finish then inspect results
    awaitResult()

    return PairingState(pairingInfo, pairingResult)
  }

  /**
   * Each ending sets pairingResult before marking, so the value is in place when awaitResult
   * returns in doInBackground; the update and unknown endings count as failure.
   */
  private fun failPairing() {
    pairingResult = WiFiPasswordActivity.PairingResult.PAIRING_FAILURE
    markFailure()
  }

  private fun succeedPairing() {
    pairingResult = WiFiPasswordActivity.PairingResult.PAIRING_SUCCESS
    markSuccess()
  }

  private fun finishUnknown() {
    pairingResult = WiFiPasswordActivity.PairingResult.PAIRING_UNKNOWN
    markFailure()
  }

  private fun failUpdate() {
    pairingResult = WiFiPasswordActivity.PairingResult.UPDATE_FAILURE
    markFailure()
  }

  /**
   * Runs on a poll thread and may block: it re-enables Wi-Fi, reconnects if the phone is on
   * neither known network, then pings for the hardware while connected to either one.
   */
  private fun handleWifiStatus() {
    // Once the activity is collected there is nothing to check; the poll then ends unknown.
    val context = getContext() ?: return

    if (!NetworkUtils.isWifiEnabled(context)) {
      Logger.logInfo(TAG, "handleWifiStatus re-enabling wifi")
      NetworkUtils.setWifiEnabled(context, true)
    }

    val currentNetwork = getTrimmedSsid(context)
    val homeNetworkName = pairingInfo.networkName
    val hotspotName = pairingInfo.hotspotName
    val hotspotConnected = currentNetwork == hotspotName
    val homeNetworkConnected = currentNetwork == homeNetworkName
    Logger.logDebug(
      TAG,
      "handleWifiStatus currentNetwork $currentNetwork hotspotConnected $hotspotConnected " +
        "homeNetworkConnected $homeNetworkConnected "
    )

    if (!hotspotConnected && !homeNetworkConnected) {
      // A host equal to the circle.hw.address property, or its fallback, means rejoining the
      // hotspot; any other host means rejoining the home network.
      if (pairingInfo.hwLocalHost == System.getProperty("circle.hw.address", "10.123.234.1")) {
        val result = CircleUtils.connectToWifiNetwork(context, hotspotName)
        Logger.logDebug(
          TAG,
          "handleWifiStatus connecting to hotspot... $hotspotName success $result"
        )
      } else {
        val result = CircleUtils.connectToWifiNetwork(context, homeNetworkName)
        Logger.logDebug(
          TAG,
          "handleWifiStatus connecting to home network... " + "$homeNetworkName success $result"
        )
      }
    }

    // The SSID is read again because the connect attempt above may have changed it.
    val currentSsid = getTrimmedSsid(context)
    val shouldEvaluateNPM = currentSsid == homeNetworkName
    val shouldEvaluateHSPM = currentSsid == hotspotName
    Logger.logDebug(
      TAG,
      "handleWifiStatus home network connected? " + "$shouldEvaluateNPM hotspot connected? $shouldEvaluateHSPM"
    )

    if (shouldEvaluateNPM || shouldEvaluateHSPM) {
      // LOCK is held across pingNetwork and wait, so a callback from another thread cannot reach
      // notify until wait has released the monitor; LOCK is shared by every PairTask.
      synchronized(LOCK) {
        val pingCallback =
          object : BroadcastPinger.PingCallback {
            override fun onSuccess(hostString: String) {
              Logger.logDebug(TAG, "handleWifiStatus found circle on network, $hostString")

              // remember the address the hardware answered from
              pairingInfo.hwLocalHost = hostString
              synchronized(LOCK) { (LOCK as java.lang.Object).notify() }
            }

            override fun onError(e: Exception) {
              Logger.logDebug(TAG, "handleWifiStatus could not find circle on network")
              synchronized(LOCK) { (LOCK as java.lang.Object).notify() }
            }
          }
        val pingPong = BroadcastPinger()
        pingPong.pingNetwork("blue", pingCallback)
        try {
          Logger.logDebug(TAG, "handleWifiStatus ping pong waiting...")
          (LOCK as java.lang.Object).wait()
        } catch (ie: InterruptedException) {
          Logger.logDebug(TAG, "handleWifiStatus ping pong interrupted")
        }
      }
    }
  }

  // continue asking for status, on a thread of its own: answers arrive on the main thread
  private fun pollDelayed(retries: Int) {
    // The one-second pause ends early if interrupted; the poll then runs anyway.
    Thread {
      try {
        Logger.logDebug(TAG, "pollDelayed sleep")
        Thread.sleep(1000)
      } catch (ex: InterruptedException) {
        Logger.logWarningWithThrowable(TAG, "", ex)
      }
      pollForPairingSuccess(retries)
    }.start()
  }

  /**
   * Checks Wi-Fi first, even on the final call, then stops at zero retries or sends one status
   * query. Answers: paired succeeds, attach failed and any unknown text fail, pairing and
   * transport errors schedule retries-1. For example with retries 2, two pairing answers lead to
   * the call with 0, which ends unknown.
   */
  private fun pollForPairingSuccess(retries: Int) {
    Logger.logDebug(TAG, "pollForPairingSuccess retries=$retries")

    handleWifiStatus()

    // abandon ship?
    if (retries <= 0) {
      if ("attach failed" == status) {
        failPairing()
      } else {
        finishUnknown()
      }
      return
    }

    // Null OTT if no hardware is known, otherwise send the local token
    val ott = if (CacheMediator.getInstance().hasHardware()) pairingInfo.localToken else null

    // Ends with an unknown result if the activity has already been collected.
    val context = getContext()
    if (context == null) {
      finishUnknown()
      return
    }

    val stringAsyncCallback =
      object : AsyncCallback<String>() {
        override fun onSuccess(st: String?) {
          status = st
          Logger.logDebug(TAG, "onSuccess status=$st")

          if ("paired" == st) {
            Logger.logDebug(TAG, "queryWiFi pairing successful")
            succeedPairing()
          } else if ("attach failed" == st) {
            Logger.logDebug(TAG, "queryWiFi attach failed")
            failPairing()
          } else if ("pairing" == st) {
            Logger.logDebug(TAG, "queryWiFi pairing")
            // continue asking for status
            pollDelayed(retries - 1)
          } else {
            failPairing()
          }
        }

        override fun onError(err: Throwable) {
          Logger.logErrorWithThrowable(TAG, "queryWiFi error", err)
          pollDelayed(retries - 1)
        }
      }

    // hwLocalHost may have just been replaced by the address the ping found.
    CompatibilityTransport.queryWiFi(context, stringAsyncCallback, pairingInfo.hwLocalHost, ott)
  }

  // Step 1/3: get CUUID
  private fun startPairing() {
    // Needs a live activity: getContext returning null makes the !! below throw before any
    // request.
    Logger.logDebug(TAG, "startPairing")
    val b = getContext()!!

    CompatibilityTransport.queryCUUIDDefault(
      b,
      object : AsyncCallback<String>() {
        override fun onSuccess(cuuid: String) {
          Logger.logDebug(TAG, "startPairing: queryCUUID onSuccess")
          // Both values are stored before updateWiFiConfig, which sends localToken with the
          // network credentials.
          pairingInfo.cuuid = cuuid
          pairingInfo.localToken = CircleIdentity.getLocalSecret(b)
          updateWiFiConfig()
        }

        override fun onError(err: Throwable) {
          Logger.logErrorWithThrowable(TAG, "queryCUUID onFailure", err)
          failUpdate()
        }
      },
      pairingInfo.hwLocalHost
    )
  }

  // Step 2/3: update home wifi config
  private fun updateWiFiConfig() {
    val ctx = getContext()!!
    val asyncCallback =
      object : AsyncCallback<Boolean>() {
        override fun onSuccess(result: Boolean) {
          Logger.logDebug(TAG, "updateWiFi onSuccess")
          // A false result is only logged; polling still starts.
          if (!result) {
            Logger.logWarning(TAG, "updateWiFi test failed")
          }
          // Polling sleeps and waits for the ping, so it leaves the main thread this answer
          // arrives on.
          Thread { pollForPairingSuccess(maxRetries) }.start()
        }

        override fun onError(err: Throwable) {
          Logger.logErrorWithThrowable(TAG, "updateWiFi onFailure", err)
          // With a valid local token, polling proceeds despite the error, off the main thread
          // as in onSuccess.
          if (Validation.isValid(pairingInfo.localToken)) {
            Thread { pollForPairingSuccess(maxRetries) }.start()
          } else {
            failUpdate()
          }
        }
      }
    // Sends the home network's name and password to the hardware at hwLocalHost.
    CompatibilityTransport.updateWiFi(
      ctx,
      asyncCallback,
      pairingInfo.networkName,
      pairingInfo.networkPassword,
      pairingInfo.hwLocalHost,
      pairingInfo.localToken
    )
  }

  private fun getActivity(): AppCompatActivity? {
    return activityRef.get()
  }

  /** Return context derived from weakRef activity. */
  private fun getContext(): Context? {
    val activity = activityRef.get()
    // The application context is not tied to the activity, but null is returned once the activity
    // is collected.
    return activity?.applicationContext
  }

  private fun getTrimmedSsid(context: Context?): String {
    // Quotes are removed so the SSID compares with the plain names in pairingInfo.
    return HwUtils.stripQuotes(NetworkUtils.getWifiSsid(context))
  }

  // statics

  companion object {
    private val TAG = PairTask::class.java.canonicalName
    private val LOCK = Any()
  }
}
