/*
 * Drives the onboarding step that turns on the device's VPN, down one of two paths chosen by the
 * self-manage extra. In the self-managed path a tap registers a virtual device, then runs an
 * `AddDeviceFlow` authorization, then registers a virtual Go device, initializes the data
 * directory and registers the Go device. Only after that does it ask for VPN consent, start the
 * VPN service and open `BatteryWLActivity`. Otherwise the tap goes straight to VPN consent and
 * then to `GuestModeActivity`. Every failure in the chain calls `resetAuthState`. If VPN consent
 * is cancelled, the virtual device id that `createRegistrar` saved is used to remove the device
 * again.
 */
package com.telleria.circlehome.ui.ob.user

import app.analytics.AppEventLogger
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.ui.bottomsheet.Task
import com.telleria.circlehome.guestmode.ui.GuestModeActivity
import com.telleria.circlehome.localvpn.net.UserRepository
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.utils.CircleUtils
import com.telleria.circlehome.utils.SelfManageUtils
import com.tornevan.circle.R
import com.tornevan.circlego.logic.CircleGoVpnService
import com.tornevan.circlego.logic.DynamicUpdater
import com.tornevan.circlego.logic.GoServiceHelper
import com.tornevan.circlego.logic.WatchdogHelper
import com.tornevan.circlego.net.CircleMediator
import app.control.QueueTaskRunner
import app.database.CircleResponseParser
import app.database.CircleDatabase2
import app.device.DeviceHelper
import logging.Logger
import org.json.JSONException
import org.json.JSONObject
import app.tasks.AddDeviceFlow
import devicetasks.DeviceRemover
import devicetasks.SetDeviceProfileTask
import app.binding.ActivateAdminBinding
import java.util.Locale

class ActivateAdminActivity : ToolbarActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_userob_abs1

    /**
     * `onCreate` uses the binding's views right after `super.onCreate`, so `createContentView`
     * must have inflated the binding by that point.
     */
    lateinit var binding: ActivateAdminBinding
    /**
     * Set only from the intent in `onCreate`; it picks both the action for the tap and the next
     * screen.
     */
    private var selfManaged = false
    /**
     * Set to an empty string in `onCreate` so that `removeVirtualDevice` can safely test it before
     * registration has run; `createRegistrar` fills it with the stored device id.
     */
    private lateinit var virtualDeviceId: String

    override fun createContentView(): View {
        binding = ActivateAdminBinding.inflate(layoutInflater)
        return binding.root
    }

    // ----------------------------------------------------------
    //  Start VPN service, then open destination (Battery WL / Guest)
    // ----------------------------------------------------------
    private fun startVpnAndNavigate() {
        // The two extras are copied on to the next screen only in the self-managed branch.
        Logger.d(TAG, "Starting VPN connection service")
        val fromProfileDevice = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_FROMPROFILEDEVICE", false)
        val fromEditProfile = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_FROMEDITPROFILE", false)

        // Start VPN service
        startService(Intent(this, CircleGoVpnService::class.java))

        val nextIntent: Intent? = if (selfManaged) {
            Intent(applicationContext, BatteryWLActivity::class.java).apply {
                // Uses the same key `onCreate` reads for the self-manage flag.
                putExtra("com.circlemediia.circlehome.EXTRA_SELFMANAGEFLOW", selfManaged)
                putExtra("com.telleria.circlehome.EXTRA_FROMPROFILEDEVICE", fromProfileDevice)
                putExtra("com.telleria.circlehome.EXTRA_FROMEDITPROFILE", fromEditProfile)
            }.also {
                // Runs inside also(), so the watchdog start, the saved ids, the phone's assignment
                // to that profile (queued) and the event all happen before startActivity.
                WatchdogHelper.startWatchdog(applicationContext, true, true)
                saveSelfManageDeviceId()
                saveSelfManagedPid()
                showResultDialog(SetDeviceProfileTask(applicationContext,
                    SelfManageUtils.getSelfManagedDevicePid(applicationContext),
                    SelfManageUtils.getSelfManageDeviceId(applicationContext)))
                AppEventLogger.trackDeviceSelfManaged(applicationContext)
            }
        } else {
            Intent(applicationContext, GuestModeActivity::class.java)
        }
        nextIntent?.let {
            startActivity(it)
        }
        // Closes this screen on both paths, so the back button does not return to it.
        finish()
    }

    // ----------------------------------------------------------
    //  Reset after failed authorization or registration
    // ----------------------------------------------------------
    private fun resetAuthState() {
        // The shared failure handler: it clears the install id and stops the loading animation,
        // leaving the screen ready for another tap.
        val appContext = applicationContext
        SelfManageUtils.clearInstallId(appContext)
        hideLoadingAnimation { false }
    }

    // ----------------------------------------------------------
    //  Virtual device registration
    // ----------------------------------------------------------
    private fun registerVirtualDevice() {
        // First link in the self-managed chain; device info is saved before the network call.
        setLoading(true)
        val appContext = applicationContext
        SelfManageUtils.saveDeviceInfo(appContext)
        CircleMediator.registerVirtualDevice(
            appContext,
            object : CircleMediator.CircleMediatorCallback {
                override fun onResult(result: String) {
                    Logger.d(TAG, "manageDevice: registerVirtualDevice: onResult: $result")
                    // Virtual registration succeeded, so authorization continues through a new
                    // `AddDeviceFlow`.
                    createRegistrar().startRegistration()
                }

                override fun onError(error: String) {
                    Logger.d(TAG, "manageDevice: registerVirtualDevice error: $error")
                    resetAuthState()
                }
            }
        )
    }

    // ----------------------------------------------------------
    //  Virtual device removal
    // ----------------------------------------------------------
    private fun removeVirtualDevice() {
        // Empty when registration never reached `createRegistrar`, for example in the
        // non-self-managed path, so a cancelled VPN consent does nothing there.
        if (virtualDeviceId.isNotEmpty()) {
            // The cached device is removed from the local cache and a `DeviceRemover` task is run
            // through the presenters.
            val cache = CacheMediator.getInstance()
            val cachedDevice = cache.getCachedDevice(virtualDeviceId)
            CacheMediator.getInstance()
                .removeDevice(cachedDevice)
            DeviceRemover(applicationContext, cachedDevice)
            showResultDialog(
                DeviceRemover(applicationContext, cachedDevice)
            )
        }
    }

    private fun saveSelfManagedPid() {
        // Stores the pid of the editable profile instance under `hasSelfManagedDevicePid`.
        CircleMediaDatabase.get(applicationContext).storeValue(
            "hasSelfManagedDevicePid",
            CircleProfile.getEditableInstance(applicationContext).pid
        )
    }

    private fun saveSelfManageDeviceId() {
        val context = applicationContext
        val db = CircleMediaDatabase.get(context)
        val database = CircleDatabase2.getDatabase(context)
        // Read raw deviceid and format it with colon separators ("AB:CD:EF:...")
        val secureDeviceId = database.getValue("deviceid")
        // Pairs of characters are joined with colons: "a1b2c3" becomes "a1:b2:c3", and an
        // odd-length value such as "abc" becomes "ab:c"; if the value is null, null is stored.
        val deviceId = secureDeviceId?.chunked(2)?.joinToString(":") // returns null if input is null
        db.storeValue("selfManageDeviceId", deviceId)
    }

    // ----------------------------------------------------------
    //  onCreate
    // ----------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before any path can reach `removeVirtualDevice`, because reading an
        // uninitialized `lateinit` property throws.
        virtualDeviceId = ""
        selfManaged = intent.getBooleanExtra("com.circlemediia.circlehome.EXTRA_SELFMANAGEFLOW", false)

        binding.imageView.setImageResource(R.drawable.image_kidob_installvpn)
        val title: String = getString(R.string.ob_user_activateadmin_title)
        binding.titleText.text = title
        val msg: String = getString(R.string.ob_user_activateadmin_selfmanage_msg)
        binding.messageText.text = msg
        val btnText: String = getString(R.string.ob_user_activateadmin_btn)
        binding.btnPrimary.text = btnText
        binding.btnPrimary.setOnClickListener {
            onActivateClick(this)
        }

        // initialize local settings
        downloadSettings()
    }

    // --------------------------------------------------------------------------
    //  Register Device Callback
    // --------------------------------------------------------------------------
    class RegisterGoDeviceCallback(private val activity: ActivateAdminActivity) : CircleMediator.CircleMediatorCallback {
        /**
         * Last step of the self-managed chain: a body that is not JSON, or a response that is not
         * a success, shows the scan error and resets; on success the loading animation is hidden
         * and VPN consent is requested.
         */
        override fun onResult(result: String) {
            Logger.d(TAG, "manageDevice: registerGoDevice: result: $result")
            val registered: Boolean
            val root: JSONObject
            try {
                root = JSONObject(result)
            } catch (e: JSONException) {
                Logger.e(TAG, "", e)
                activity.showAlertMessage(R.string.qr_scan_error)
                activity.resetAuthState()
                return
            }
            registered = CircleResponseParser.isSuccessResponse(root)
            Logger.d(TAG, "manageDevice: registerGoDevice: onResult registered=$registered")

            if (!registered) {
                Logger.d(TAG, "manageDevice: registerGoDevice: onResult error, stopping.")
                activity.showAlertMessage(R.string.qr_scan_error)
                activity.resetAuthState()
                return
            }

            activity.hideLoadingAnimation { false }

            activity.requestVpnPermission()
        }

        override fun onError(error: String) {
            Logger.d(TAG, "manageDevice: registerGoDevice error: $error")
            activity.resetAuthState()
        }
    }

    // --------------------------------------------------------------------------
    //  Download Settings Callback
    // --------------------------------------------------------------------------
    class DownloadSettingsCallback : CircleMediator.CircleMediatorCallback {
        /**
         * Only logs the sync outcome; neither result changes the UI.
         */
        override fun onResult(result: String) {
            Logger.d(TAG, "downloadSettings onResult $result")
        }

        override fun onError(error: String) {
            Logger.d(TAG, "downloadSettings onError $error")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val logMessage = String.format(
            Locale.ENGLISH,
            "onActivityResult requestCode=%d, resultCode=%d",
            requestCode,
            resultCode
        )
        Logger.d(TAG, logMessage)

        // onActivityResult handles more than one request; check the request code
        // to determine which type of result is being handled
        when (requestCode) {
            // 60 is the request code `requestVpnPermission` uses for the system VPN consent
            // screen; a cancel undoes the virtual device registration, and approval starts the VPN
            // and moves on.
            60 -> {
                if (resultCode == RESULT_CANCELED) {
                    Logger.d(TAG, "VPN Canceled request code=$requestCode")
                    removeVirtualDevice()
                } else {
                    Logger.d(TAG, "prepare vpn service request code=$requestCode")
                    startVpnAndNavigate()
                }
            }

            // On a cancel the user stays on this screen with no further action; any other result
            // moves on to VPN consent.
            63 -> {
                if (resultCode == RESULT_CANCELED) {
                    Logger.d(TAG, "Canceled Admin request code=$requestCode")
                    return
                }
                Logger.d(TAG, "request code enable code=$requestCode")
                requestVpnPermission()
            }
        }
    }

    override fun initViews() {
        Logger.d(TAG, "initViews")
        applyToolbarConfig(ToolbarActivity.ToolbarConfig().setTitleRes(R.string.ob_user_header))
        backButton.setOnClickListener { onBackClick(this) }
    }

    private fun requestVpnPermission() {
        // Staged updates are applied before consent is checked and before the VPN service can
        // start.
        DynamicUpdater.applyStagedUpdates(applicationContext)
        val intent = try {
            // `VpnService.prepare` returns null when consent is already granted, and otherwise
            // returns an intent for the system consent screen; an `IllegalStateException` shows a
            // toast and ends the flow here.
            VpnService.prepare(this)
        } catch (e: IllegalStateException) {
            Toast.makeText(
                this,
                R.string.vpn_not_supported_alwayson,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (intent != null) {
            try {
                // The user's choice comes back in `onActivityResult` under request code 60.
                startActivityForResult(intent, 60)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.vpn_not_supported, Toast.LENGTH_SHORT)
                    .show()
            }
        } else {
            // Consent was already granted, so the flow skips straight to starting the VPN.
            startVpnAndNavigate()
        }
    }

    private fun showResultDialog(task: Task<*>) {
        // Runs the task on a new `QueueTaskRunner` with this activity's presenters attached.
        CircleUtils.attachPresenters(this, QueueTaskRunner(), task)
    }

    private fun downloadSettings() {
        Logger.d(TAG, "downloadSettings")
        UserRepository.syncFiles(
            applicationContext,
            DownloadSettingsCallback(),
            true
        )
    }

    /**
     * Builds the authorization step; on success it chains `registerVirtualGoDevice`, then
     * `initializeDataDir`, then `registerGoDevice` with `RegisterGoDeviceCallback`, and a failure
     * at any point calls `resetAuthState`.
     */
    private fun createRegistrar(): AddDeviceFlow {
        val mac = DeviceHelper.getInstallId(applicationContext)
        val appContext = applicationContext
        val db = CircleDatabase2.getDatabase(appContext)
        // Saved in the field so that a later cancelled VPN consent can find and remove this
        // device; it falls back to an empty string, which makes that removal a no-op.
        virtualDeviceId = db.getValue("deviceid") ?: ""
        val registrar = AddDeviceFlow(appContext, virtualDeviceId, mac)
        // Bind activity-specific auth callback
        registrar.setAuthorizeCallback { success ->
            if (success) {
                Logger.d(TAG, "manageDevice: authorizeTW: success")
                CircleMediator.registerVirtualGoDevice(
                    appContext,
                    object : CircleMediator.CircleMediatorCallback {
                        override fun onResult(result: String) {
                            Logger.d(
                                TAG,
                                "manageDevice: registerVirtualGoDevice: onSuccess: $result"
                            )
                            // The data directory is initialized before the Go device registration
                            // starts.
                            DeviceHelper.initializeDataDir(appContext)
                            GoServiceHelper.registerGoDevice(
                                appContext,
                                RegisterGoDeviceCallback(this@ActivateAdminActivity)
                            )
                        }

                        override fun onError(error: String) {
                            Logger.d(TAG, "manageDevice: registerVirtualGoDevice error: $error")
                            resetAuthState()
                        }
                    }
                )
            } else {
                Logger.d(TAG, "manageDevice: authorizeTW: failure")
                resetAuthState()
            }
        }
        return registrar
    }

    /**
     * The self-managed path must register and authorize the device before asking for VPN consent;
     * the other path asks for consent right away.
     */
    private fun onActivateClick(activity: ActivateAdminActivity) {
        if (selfManaged) {
            activity.registerVirtualDevice()
        } else {
            activity.requestVpnPermission()
        }
    }

    private fun onBackClick(activity: ActivateAdminActivity) = activity.onBackPressed()

    companion object {
        private val TAG = ActivateAdminActivity::class.java.canonicalName
    }
}
