/*
 * Explains the VPN step of user onboarding, then hands off to ActivateAdminActivity and forwards
 * the self-manage flag and the two origin flags from its own intent. initViews stores the
 * self-manage flag in a field and uses it to decide whether the toolbar back button shows.
 * onCreate fills the shared layout and wires Continue and the privacy policy button. Toolbar back
 * and system back both end in onBackPressed, which deletes two stored values before normal back
 * handling.
 */
package com.telleria.circlehome.ui.ob.user

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.telleria.circlehome.extensions.setLinkColors
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.CircleUtils
import app.database.CircleDatabase2
import com.tornevan.circle.R
import logging.Logger

class VPNExplanationActivity : ToolbarActivity() {

    /**
     * Stays false until initViews reads the intent; handleContinueClick forwards whatever value it
     * holds at click time.
     */
    private var selfManageFlow: Boolean = false

    companion object {
        private val TAG: String = VPNExplanationActivity::class.java.canonicalName
    }

    override fun getLayoutResId(): Int = R.layout.activity_userob_abs1

    override fun initViews() {
        Logger.log(TAG, "initViews")
        applyToolbarConfig(
            ToolbarConfig().setTitleRes(R.string.ob_user_header)
        )

        selfManageFlow = intent.getBooleanExtra(
            "com.circlemediia.circlehome.EXTRA_SELFMANAGEFLOW",
            false
        )

        if (selfManageFlow) {
            backButton.setOnClickListener { handleBackClick(it) }
        } else {
            // Outside the self-manage flow the toolbar button is removed, but the system back key
            // still reaches onBackPressed.
            backButton.visibility = View.GONE
        }
    }

    // Drop the stored host and token before leaving
    override fun onBackPressed() {
        // Toolbar back and system back both land here, so each clears the two keys; super runs
        // last so the deletes happen before back handling leaves the screen.
        val secureStore = CircleDatabase2.getDatabase(applicationContext)
        secureStore.deleteValue("vccHost")
        secureStore.deleteValue("gotoken")
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val imgMain: ImageView = findViewById(R.id.imgMain)
        val txtTitle: TextView = findViewById(R.id.txtContentTitle)
        val txtMsg: TextView = findViewById(R.id.txtContentMsg)
        val btnContinue: Button = findViewById(R.id.btnContinue)
        val btnContinueBottom: Button = findViewById(R.id.btnContinueBottom)
        val fromProfileDevice =
            intent.getBooleanExtra("com.telleria.circlehome.EXTRA_FROMPROFILEDEVICE", false)
        val fromEditProfile =
            intent.getBooleanExtra("com.telleria.circlehome.EXTRA_FROMEDITPROFILE", false)

        // getDimension already returns pixels, so the unit must be PX to avoid scaling the size a
        // second time.
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.body2))

        txtTitle.setText(R.string.ob_user_vpnexplanation_title)
        txtMsg.setText(R.string.ob_user_vpnexplanation_msg)
        // The annotated parse of the same string becomes the shown text, and setLinkColors runs
        // after it so it acts on that parsed text.
        txtMsg.text = UiHelper.parseAnnotatedText(applicationContext, R.string.ob_user_vpnexplanation_msg)
        txtMsg.setLinkColors()

        imgMain.setImageResource(R.drawable.image_kidob_privacystatement)

        btnContinue.setText(R.string.continue_txt)
        btnContinue.setOnClickListener { view ->
            handleContinueClick(
                fromProfileDevice,
                fromEditProfile, view
            )
        }
        btnContinueBottom.visibility = View.VISIBLE
        btnContinueBottom.setText(R.string.privacypolicy)
        btnContinueBottom.setOnClickListener { view ->
            handlePrivacyPolicyClick(view)
        }
    }

    private fun handleBackClick(view: View) {
        onBackPressed()
    }

    private fun handleContinueClick(
        fromProfileDevice: Boolean,
        fromEditProfile: Boolean, view: View
    ) {
        // This screen is not finished, so returning from ActivateAdminActivity lands back here
        // with the same flags still in place.
        val myIntent = Intent()
        myIntent.setClass(this, ActivateAdminActivity::class.java)
        myIntent.putExtra(
            "com.circlemediia.circlehome.EXTRA_SELFMANAGEFLOW",
            selfManageFlow
        )
        myIntent.putExtra("com.telleria.circlehome.EXTRA_FROMPROFILEDEVICE", fromProfileDevice)
        myIntent.putExtra("com.telleria.circlehome.EXTRA_FROMEDITPROFILE", fromEditProfile)
        startActivity(myIntent)
    }

    private fun handlePrivacyPolicyClick(view: View) {
        CircleUtils.openPrivacyPolicy(this@VPNExplanationActivity)
    }
}
