/*
 * Setup-incomplete screen that offers three choices: disable the hardware, continue without
 * disabling, or open a help page. Both the disable path and the continue path pass through
 * runIfNetworkReady first. That check proceeds only when the phone is connected, a paired network
 * name was supplied, and the current Wi-Fi is a different network. A successful
 * DisableHardwareTask, or a confirmed continue, ends in launchNextScreen. That method reuses this
 * activity's intent to open either HomeActivity or the profile screen.
 */
package com.telleria.circlehome.hw.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.binding.ActivityRouterCompatibilityBinding
import app.control.ResultCallback
import app.network.NetworkUtils
import app.ui.bottomsheet.Task
import com.telleria.circlehome.ui.HomeActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R
import com.tornevan.core.util.Validation
import hardware.DisableHardwareTask

class SetupIncompleteActivity : HardwareSetupActivity() {
    lateinit var binding: ActivityRouterCompatibilityBinding
    override fun getLayoutResId(): Int =
        R.layout.activity_router_compatibility

    private fun getCuuid(): String? {
        return intent.getStringExtra("com.telleria.circlehome.EXTRA_CUUID")
    }

    private fun getNetworkName(): String? {
        return intent.getStringExtra("com.telleria.circlehome.EXTRA_NETWORK_NAME")
    }

    /**
     * Used as a gate for both the disable and the continue actions. It shows a toast and drops the
     * action when the network check fails.
     */
    private fun runIfNetworkReady(action: () -> Unit) {
        val isNetworkAvailable: Boolean = isNetworkAvailable()
        if (!isNetworkAvailable) {
            showConnectToast()
        } else {
            action()
        }
    }

    private fun disableHardware() {
        AppLog.logDebug(TAG, "disableHardware")
        // The CUUID extra may be null if the launching intent did not supply it. The task is run
        // through CircleUtils.attachPresenter.
        val disableHardwareTask: Task<Boolean> = DisableHardwareTask(getCuuid(), false)
        // A true result moves on to the next screen. A false result leaves the user on this screen
        // and shows a failure dialog.
        disableHardwareTask.setCallback(ResultCallback<Boolean> { result ->
            if (result) {
                AppLog.logDebug(TAG, "disableHardware onSuccess")
                launchNextScreen()
            } else {
                AppLog.logDebug(TAG, "disableHardware onFailure")
                showDisableFailedDialog()
            }
        })
        CircleUtils.attachPresenter(this, disableHardwareTask)
    }

    private fun isNetworkAvailable(): Boolean {
        val appContext = applicationContext
        val pairedSSID = getNetworkName()
        // Example: with a paired name of "HomeNet", the result is false while the phone is still
        // on "HomeNet", and true once it is connected to any other named network.
        AppLog.logDebug(TAG, "isNetworkAvailable: pairedSSID: " + pairedSSID)

        val currentNetworkName = NetworkUtils.getWifiSsid(appContext)
        AppLog.logDebug(TAG, "isNetworkAvailable: currentNetworkName: " + currentNetworkName)

        val networkAvailable = NetworkUtils.isNetworkConnected(appContext)
        AppLog.logDebug(TAG, "isNetworkAvailable: networkAvailable: " + networkAvailable)

        // availability criteria: Network available &&
        // Home SSID not empty and set &&
        // current network != Home network
        return networkAvailable && Validation.isNotEmpty(pairedSSID) && pairedSSID != currentNetworkName
    }

    private fun showConnectToast() {
        val toast = Toast.makeText(getApplicationContext(), R.string.connect_toast, Toast.LENGTH_LONG)
        toast.show()
    }

    /**
     * Continuing without disabling still requires the same network check after the user confirms.
     */
    private fun showContinueWarningDialog() {
        showConfirmDialog(R.string.areyousure,
            R.string.msg_disablewarning,
            R.string.ok, R.string.cancel, { dialog: DialogInterface, which: Int ->
                runIfNetworkReady { launchNextScreen() }
            }, { dialog: DialogInterface, which: Int -> dialog.dismiss() })
    }

    /**
     * Only the positive button does anything, and it just dismisses the dialog.
     */
    private fun showDisableFailedDialog() {
        showConfirmDialog(
            R.string.title_disablefail, R.string.msg_disablefail,
            R.string.ok, R.string.empty,
            { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
            }, { dialog: DialogInterface, which: Int ->
            })
    }

    private fun launchNextScreen() {
        // Defaults to false when the extra is missing, which routes the user to the profile
        // activity.
        val updateWifi = getIntent().getBooleanExtra("com.telleria.circlehome.EXTRA_UPDATEWIFI", false)
        val nextActivityClass: Class<*>
        if (updateWifi) {
            nextActivityClass = HomeActivity::class.java
        } else {
            nextActivityClass = UiHelper.getProfileActivityClass(applicationContext)
        }
        // Reuses the current intent so its extras carry over. setFlags replaces any existing flags
        // with SINGLE_TOP alone.
        getIntent().setClass(applicationContext, nextActivityClass)
        getIntent().setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        // Finishing removes this screen, so pressing back from the next screen does not return
        // here.
        finish()
    }

    override fun createContentView(): View {
        binding = ActivityRouterCompatibilityBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initViews() {
        // Hides the inherited back button, so the buttons in the content area are the only way to
        // leave.
        backButton.setVisibility(View.GONE)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appContext = applicationContext
        binding.imgMain.setImageResource(R.drawable.hwob_setupincomplete_main)
        binding.txtMsgTitle.setText(R.string.hwob_setupincomplete_title)
        binding.txtMsg.setText(R.string.hwob_setupincomplete_msg)
        // Unit 0 is pixels, which matches getDimension, since that method returns a pixel value.
        binding.txtMsg.setTextSize(0, getResources().getDimension(R.dimen.small))
        UiHelper.clearButtonDecor(binding.btnContinue)
        binding.btnContinue.setText(R.string.hw_disable)
        binding.btnContinue.setOnClickListener({ v: View? -> runIfNetworkReady { this.disableHardware() } })
        binding.btnNeutral.setVisibility(View.VISIBLE)
        binding.btnNeutral.setText(R.string.btn_continue_nodisable)
        binding.btnNeutral.setOnClickListener({ v: View? -> showContinueWarningDialog() })

        binding.btnCancel.setVisibility(View.VISIBLE)
        binding.btnCancel.setText(R.string.learn_more_u)
        binding.btnCancel.setOnClickListener({ v: View? ->
            CircleUtils.openUrl(
                appContext,
                "https://help.vendor.example/compatibility-mode"
            )
        })
    }

    companion object {
        private val TAG = SetupIncompleteActivity::class.java.getCanonicalName()
    }
}
