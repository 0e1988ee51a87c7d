/*
 * Shows a spinner screen while the phone joins the Wi-Fi network named in the launching intent,
 * then asks CompatibilityClient to test the connection. HardwareSetupActivity gets its content
 * view from createContentView and its toolbar from initViews, and onCreate fills in the binding
 * after that. Every onResume calls testConnection again.
 */
package com.telleria.circlehome.hw.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.binding.AbshwobBinding
import com.telleria.circlehome.hw.net.CompatibilityClient
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HWTestConnectionActivity : HardwareSetupActivity() {
    lateinit var binding: AbshwobBinding

    private fun getNetworkName(): String? {
        return intent.getStringExtra("com.telleria.circlehome.EXTRA_NETWORK_NAME")
    }

    private fun testConnection() {
        val networkName = getNetworkName()
        // Points this activity's own intent, with its extras unchanged, at
        // HWConnectionResultActivity before the join and the test begin.
        intent.setClass(applicationContext, HWConnectionResultActivity::class.java)
        CircleUtils.connectToWifiNetwork(applicationContext, networkName)
        // lifecycleScope cancels this coroutine when the activity is destroyed, so a test still
        // waiting out its 3000 ms delay never runs.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(3000)
            CompatibilityClient.testConnection(this@HWTestConnectionActivity)
        }
    }

    override fun createContentView(): View {
        binding = AbshwobBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int =
        R.layout.activity_abshwob

    override fun initViews() {
        backButton.visibility = View.GONE
    }

    /**
     * binding is only assigned in createContentView, so it must have been called by the time the
     * lines after super.onCreate read binding.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.actionButton.visibility = View.GONE
        binding.mainImage.setImageResource(R.drawable.image_hwsetup_findhwloader)
        binding.titleText.setText(R.string.hwob_title_testconnection)
        binding.messageText.setText(R.string.hwob_msg_testconnection)
        UiHelper.startSpinner(binding.mainImage, false, applicationContext)
    }

    override fun onResume() {
        super.onResume()
        testConnection()
    }
}
