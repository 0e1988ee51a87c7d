/*
 * Base screen for when the home hardware is offline: it inflates the offline layout, titles the
 * toolbar, and wires back, retry and update-credentials actions. Retrying runs a status task for
 * the stored hardware id, and the screen closes only when the task's callback reports a
 * connection. The credentials link opens the Wi-Fi password update screen with the find flag set
 * to false. onCreate touches binding only after super.onCreate returns, so the base class must
 * already have called createContentView by then.
 */
package com.telleria.circlehome.hw.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.telleria.circlehome.extensions.applyHeaderStyle
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R
import app.binding.HwOfflineBinding
import logging.Logger
import tasks.HwStatusTask

abstract class HwBindingActivity : ToolbarActivity() {
    protected lateinit var binding: HwOfflineBinding

    override fun createContentView(): View {
        binding = HwOfflineBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initViews() {
        val config = ToolbarConfig()
            .setTitleRes(R.string.homebase_offline)
            .setActionIconColor(R.color.toolbar_icon)
            .setTitleRes(R.string.homebase_offline)

        applyToolbarConfig(config)
        backButton.setOnClickListener { v -> handleBackClick(v) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val btnTryAgain = findViewById<View>(R.id.btnTryAgain)
        btnTryAgain.setOnClickListener { v -> handleRetryClick(v) }
        binding.txtUpdateCredentials.setOnClickListener { v -> openUpdatePassword(v) }
    }

    /**
     * Applies the header style to each given text view and changes no visibility.
     */
    protected fun hideViews(vararg textViews: TextView) {
        for (textView in textViews) {
            textView.applyHeaderStyle()
        }
    }

    private fun handleBackClick(v: View) {
        // This calls ToolbarActivity's handler directly, so an onBackPressed override in a
        // subclass is not run on this path.
        super.onBackPressed()
    }

    private fun handleRetryClick(v: View) {
        Logger.debug(TAG, "querying hw again")
        val task = HwStatusTask(applicationContext, CircleUtils.getHwCuuid())
        // A false result leaves the screen open so the user can try again.
        task.setCallback { result: Boolean -> finishIfConnected(result) }
        CircleUtils.attachPresenter(this, task)
    }

    private fun finishIfConnected(connected: Boolean) {
        if (connected) finish()
    }

    private fun openUpdatePassword(v: View) {
        startActivity(Intent(applicationContext, UpdateWifiPasswordActivity::class.java)
                .putExtra("com.telleria.circlehome.EXTRA_FINDCIRCLE", false))
    }

    companion object {
        private val TAG = HwBindingActivity::class.java.canonicalName
    }
}
