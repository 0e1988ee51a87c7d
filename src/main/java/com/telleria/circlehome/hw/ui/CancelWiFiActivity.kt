package com.telleria.circlehome.hw.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.ui.UiHelper
import com.tornevan.circle.R
import com.tornevan.core.util.Validation
import logging.Logger

/**
 * Screen that lets the user either go on to pair WiFi or skip WiFi pairing
 * and continue to the router compatibility check.
 *
 * A valid com.telleria.circlehome.EXTRA_CUUID from the launching intent
 * is passed on to ChooseWiFiActivity.
*/
class CancelWiFiActivity : HardwareSetupActivity() {

  override fun getLayoutResId(): Int = R.layout.activity_abshwob

  /**
   * Applies the default toolbar and sets up the back button.
  */
  override fun initViews() {
    val config = ToolbarActivity.ToolbarConfig()
    applyToolbarConfig(config)
    backButton.setOnClickListener { onBackPressed() }
  }

  /**
   * Sets up the activity view.  
   * @param savedInstanceState saved bundle of Android activity callback (can be null)
  */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Logger.debug(TAG, "onCreate")

    // This may be null; it is forwarded only when Validation.isValid accepts it.
    val returnCUUID = intent.getStringExtra("com.telleria.circlehome.EXTRA_CUUID")
    val button = findViewById<Button>(R.id.btnContinue)
    UiHelper.clearButtonDecor(button)
    button.setText(R.string.hwob_pairwifi)
    button.setOnClickListener {
      // Launch the choose wifi activity, passing the cuuid on when valid
      intent.setClass(applicationContext, ChooseWiFiActivity::class.java)
      // setFlags replaces any flags the intent had with SINGLE_TOP alone.
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
      if (Validation.isValid(returnCUUID)) {
        intent.putExtra("com.telleria.circlehome.EXTRA_CUUID", returnCUUID)
      }
      startActivity(intent)
    }
    val b2 = findViewById<Button>(R.id.btnNeutral)
    b2.setText(R.string.hwob_skipwifipairing)
    b2.visibility = View.VISIBLE
    b2.setOnClickListener {
      // Launch the compatibility check screen, then continue to the next class
      val nextclass = UiHelper.getProfileActivityClass(applicationContext)
      // This reuses the same intent, so any CUUID extra goes along with it as well.
      intent.setClass(applicationContext, HWRouterCompatibilityLandingActivity::class.java)
      intent.putExtra("com.telleria.circlehome.EXTRA_NEXTCLASS", nextclass)
      startActivity(intent)
    }
    // The image and both texts are looked up inside activity_content, not across the whole window.
    val v = findViewById<View>(R.id.activity_content)
    val img = v.findViewById<ImageView>(R.id.imgMain)
    img.setImageResource(R.drawable.image_hwsetup_wificancel)
    val theTitle = v.findViewById<TextView>(R.id.txtMsgTitle)
    theTitle.setText(R.string.hwob_cancelwifi_title)
    val msg = v.findViewById<TextView>(R.id.txtMsg)
    msg.setText(R.string.hwob_cancelwifi_msg)
  }

  companion object {
    private val TAG = CancelWiFiActivity::class.java.canonicalName
  }
}
