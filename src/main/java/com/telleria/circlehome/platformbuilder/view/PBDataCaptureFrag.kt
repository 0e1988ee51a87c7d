/*
 * Runs a form that either starts or stops a timed log capture for one device or, when built with
 * historical log results, saves those results as platform configs. Form values (test context,
 * platform name, log type, duration) become PBConfig objects sent through
 * PlatformRepository.createPlatforms. A successful live start is recorded in the activity-scoped
 * view model, whose deviceCaptures and remainingTime feeds drive the start and cancel buttons.
 * While the fragment is resumed, a runnable reposts itself once a second to have the view model
 * recompute the remaining time. A non-empty log list, kept in the arguments, fixes the screen in
 * save mode.
 */
package com.telleria.circlehome.platformbuilder.view

import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Toast

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import com.telleria.circlehome.history.ui.HistoryActivity
import com.telleria.circlehome.model.admin.account.Sub
import com.telleria.circlehome.platformbuilder.model.PBConfig
import com.telleria.circlehome.platformbuilder.viewmodel.PBDataCaptureVM
import com.telleria.circlehome.ui.BaseBindingFragment
import com.telleria.circlehome.ui.LoadingBaseActivity
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R

import app.report.LogSiteInfo
import app.platform.PlatformRepository
import app.dalrofen.PBConfigBuilder
import app.control.AsyncCallback
import app.binding.PbDataCaptureBinding
import capture.PBDataCapture

import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The system recreates the fragment through the no-argument constructor, so in that case the mode
 * and device come only from the arguments.
 */
class PBDataCaptureFrag() : BaseBindingFragment<PbDataCaptureBinding>() {

    companion object {
        private val TAG = PBDataCaptureFrag::class.java.canonicalName

        fun getLogTag(): String {
            return TAG
        }
    }

    private val viewModel: PBDataCaptureVM by activityViewModels()
    private var deviceMac: String? = null
    /**
     * Set in onResume and cleared in onPause; countdownTick reschedules itself only while this is
     * true, so the countdown loop ends after a pause.
     */
    private var resumed = false

    // historical results
    private var logs: List<LogSiteInfo> = emptyList()

    /**
     * A non-empty list switches the screen to save mode; an empty one behaves like the no-argument
     * constructor.
     */
    constructor(logs: List<LogSiteInfo>) : this() {
        this.logs = logs
        // kept in the arguments too, so a fragment the system recreates keeps its mode
        arguments = Bundle().apply { putSerializable("logs", ArrayList(logs)) }
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> PbDataCaptureBinding
        get() = PbDataCaptureBinding::inflate

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val parentAct = activity
        parentAct?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // When the arguments hold a list, it replaces the field, which restores save mode on a
        // fragment rebuilt with the no-argument constructor.
        @Suppress("UNCHECKED_CAST")
        (arguments?.getSerializable("logs") as? List<LogSiteInfo>)?.let { logs = it }
        // read deviceMac from the fragment arguments
        deviceMac = arguments?.getString("deviceMac")?.replace(":", "")
        // Colons are stripped first, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; with no MAC in
        // the arguments, no read is requested.
        if (!deviceMac.isNullOrEmpty()) {
            viewModel.read(deviceMac!!)
        }

        val context = this.context?.applicationContext
        // Returning here leaves the observers, spinners and buttons below unbound.
        if (context == null) {
            AppLog.logDebug(TAG, "onViewCreated() null context!")
            return
        }
        val resources = context.resources

        // instance of local capture model
        var capture = viewModel.dataCapture.value
            ?: PBDataCapture("", "", "", "", 0, 0)

        // a capture is in-progress and its time is counting down
        // countdownRunnable updates the view model every second while resumed
        // set countdown text if time remains, otherwise set start button
        val onTimeChanged = Observer<Long?> { remaining: Long? ->
            updateCountdownButton(resources, remaining)
        }
        // Tied to the view lifecycle, so button updates stop once the view is destroyed.
        viewModel.remainingTime.observe(viewLifecycleOwner, onTimeChanged)

        // observe changes to captures, active captures
        // deviceCaptures may contain multiple historical entries, but possibly only one current
        val onCapturesChanged = Observer<List<PBDataCapture>?> { captures ->
            if (captures.isNullOrEmpty()) {
                if (viewModel.dataCapture.value != null) {
                    val dataCapture = viewModel.dataCapture.value!!
                    AppLog.logDebug(TAG, "deviceCaptures changed - null/empty data capture history " +
                            dataCapture.deviceMac)
                } else {
                    AppLog.logDebug(TAG, "deviceCaptures changed - null/empty data capture history " +
                            "(null data capture)")
                }
                return@Observer
            }

            // if the latest capture is still active, make it the current capture
            val currentTime = System.currentTimeMillis()
            // Picks the capture with the largest startTimeMs; with starts 1000 and 5000 the 5000
            // one wins. The list is non-empty here, so get() finds a value.
            val activeCapture = captures.stream()
                ?.max { first: PBDataCapture, second: PBDataCapture ->
                    first.startTimeMs.compareTo(second.startTimeMs)
                }?.get()

            // If the latest capture has already ended, dataCapture is left unchanged; either way
            // the one-second countdown tick is rescheduled.
            if (activeCapture != null && currentTime < activeCapture.getEndTimeMs()) {
                viewModel.dataCapture.value = activeCapture
                AppLog.logDebug(TAG, "deviceCaptures changed, found active capture " + currentTime +
                        " " + activeCapture.getEndTimeMs())
            }
            postCountdownUpdate()
        }
        viewModel.deviceCaptures.observe(viewLifecycleOwner, onCapturesChanged)

        // bind platform test context (e.g. <github ddos>)
        binding.testContextHeader.headerTitle.text = resources.getString(R.string.test_context)
        // Every text change, including the setText done by the platform spinner listener, writes
        // into the capture object built above and republishes it to dataCapture.
        binding.etPlatformName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val newText = editable.toString()
                AppLog.logDebug(getLogTag(), "afterTextChanged: $newText")
                capture.testContext = newText
                viewModel.dataCapture.value = capture
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int, i1: Int, i2: Int
            ) {
                AppLog.logDebug(getLogTag(), "beforeTextChanged: $charSequence")
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                AppLog.logDebug(getLogTag(), "onTextChanged: $charSequence")
            }
        })

        // bind platform name spinner
        binding.platformHeader.headerTitle.text = resources.getString(R.string.name_of_platform)
        val platformAdapter = ArrayAdapter.createFromResource(
            context, R.array.platforms,
            android.R.layout.simple_spinner_item
        )
        platformAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.platformSpinner.adapter = platformAdapter
        // The same listener class serves both spinners, but only a platform pick is copied into
        // etPlatformName, which is the field sent as the platform.
        binding.platformSpinner.onItemSelectedListener = SpinnerSelectionListener(binding)

        // bind log type spinner
        binding.logTypeHeader.headerTitle.text = resources.getString(R.string.type_of_log)
        val packetTypeAdapter = ArrayAdapter.createFromResource(
            context, R.array.packet_type,
            android.R.layout.simple_spinner_item
        )
        packetTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.logTypeSpinner.adapter = packetTypeAdapter
        binding.logTypeSpinner.onItemSelectedListener = SpinnerSelectionListener(binding)

        // bind collection duration
        binding.durationHeader.headerTitle.text = resources.getString(R.string.collection_duration)

        // bind buttons
        binding.btnStart.setOnClickListener { view: View -> onStartClick(view) }
        binding.btnCancel.setOnClickListener { view: View -> onStopClick(view) }
        // Cancel starts dimmed; updateCountdownButton enables it once a non-zero or null remaining
        // time arrives.
        setButtonEnabled(binding.btnCancel, false)

        // with historical log results, only saving them is offered
        if (logs.isNotEmpty()) {
            // Save mode hides the duration and cancel controls and replaces the start listener set
            // above with the save action.
            binding.btnCancel.visibility = View.GONE
            binding.durationHeader.root.visibility = View.GONE
            binding.durationEditText.visibility = View.GONE

            binding.btnStart.text = getString(R.string.save)
            binding.btnStart.setOnClickListener { view: View -> onSaveClick(view) }
        }
    }

    /**
     * Builds configs from the historical logs plus the current form values and sends them all in
     * one createPlatforms call.
     */
    private fun savePBConfigs() {
        val context = requireContext()
        val testContext = binding.testContextEditText.text.toString()
        // An empty test context is sent as "fromhistory".
        val effectiveTestContext = testContext.ifEmpty { "fromhistory" }
        val packetType = binding.logTypeSpinner.selectedItem.toString()
        val platform = binding.etPlatformName.text.toString()

        val pbConfigs: List<PBConfig> = PBConfigBuilder.createPBConfigs(platform, packetType, effectiveTestContext, logs)

        // With no configs, a toast is shown and no request is made.
        if (pbConfigs.isEmpty()) {
            Toast.makeText(context, "No pb configs to save", Toast.LENGTH_SHORT).show()
            return
        }

        PlatformRepository.createPlatforms(requireActivity() as LoadingBaseActivity, object : AsyncCallback<String>() {
            override fun onSuccess(result: String) {
                AppLog.logDebug(getLogTag(), "createPBConfigs: onSuccess")
                (activity as HistoryActivity?)?.saveAnnotations()
            }

            override fun onError(throwable: Throwable) {
                AppLog.logDebug(getLogTag(), "createPBConfigs: onFailure: " + throwable.message)
                // Posted to the main looper so the toast is shown from the main thread whichever
                // thread runs the callback.
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(
                        context,
                        R.string.pbconfig_fail_msg,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }, pbConfigs)
    }

    /**
     * Sends a single config covering now to now plus durationMins for the current device; nothing
     * is sent without a context or a device MAC.
     */
    private fun createPBConfig(durationMins: Int) {
        val appContext = context?.applicationContext
        if (appContext != null) {
            if (deviceMac == null || deviceMac!!.isEmpty()) {
                AppLog.logWarning(
                    TAG,
                    "createPBConfig Null/empty deviceMac, can't call createPBConfig"
                )
                return
            }
            val str = String.format(
                Locale.ENGLISH, "createPBConfig %s, %s, %s, %s",
                binding.testContextEditText.text, binding.platformSpinner.selectedItem,
                binding.logTypeSpinner.selectedItem, deviceMac)
            AppLog.logDebug(TAG, str)

            val testContext = binding.testContextEditText.text.toString()
            val platform = binding.etPlatformName.text.toString()
            val packetType = binding.logTypeSpinner.selectedItem.toString()

            // For 15 minutes this is 900000 ms, so the end is the start plus 900000; with 0
            // minutes, start and end are the same instant.
            val duration = TimeUnit.MINUTES.toMillis(durationMins.toLong())
            val startTime = System.currentTimeMillis()
            val endTime = startTime + duration
            val startTimeStr = Sub.isoFormat.format(Date(startTime))
            val endTimeStr = Sub.isoFormat.format(Date(endTime))
            val platformConfig = PBConfig(deviceMac!!, platform, packetType,
                testContext, startTimeStr, endTimeStr)

            PlatformRepository.createPlatforms(
                requireActivity() as LoadingBaseActivity,
                object : AsyncCallback<String>() {
                    override fun onSuccess(result: String) {
                        AppLog.logDebug(
                            getLogTag(), "createPBConfig: onSuccess")
                        // The view model records the capture only after the request succeeds, so a
                        // failed request leaves the local capture state unchanged.
                        viewModel.updateLogCaptureStartTime(deviceMac!!, testContext,
                            platform, packetType, durationMins)
                    }

                    override fun onError(throwable: Throwable) {
                        AppLog.logDebug(
                            getLogTag(), "createPBConfig: onFailure: " + throwable.message)
                        Handler(Looper.getMainLooper()).post {
                            Toast.makeText(appContext, R.string.pbconfig_fail_msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                }, listOf(platformConfig))
        } else {
            AppLog.logWarning(TAG, "createPBConfig Null context, can't call createPBConfig")
        }
    }

    private val countdownRunnable: Runnable = Runnable {
        countdownTick()
    }

    /**
     * Recomputes the remaining time, then queues the next tick only while the fragment is resumed.
     */
    private fun countdownTick() {
        viewModel.updateTimeRemaining()
        if (resumed) {
            AppLog.logDebug(
                TAG, "countdownUpdateRunnable - resumed, queueing anothing "
                        + "postCountdownUpdate"
            )
            postCountdownUpdate()
            return
        }
        AppLog.logDebug(TAG, "countdownUpdateRunnable - not resumed, stopping")
    }

    private fun onStartClick(view: View) {
        val durationStr = binding.durationEditText.text.toString()
        // An empty duration field means 15 minutes.
        val durationMins: Int = if (durationStr.isEmpty()) {
            15
        } else {
            durationStr.toInt()
        }
        createPBConfig(durationMins)
    }

    private fun onStopClick(view: View) {
        // Stopping sends a zero-length config, so its end time equals its start time.
        createPBConfig(0)
    }

    private fun onSaveClick(view: View) {
        savePBConfigs()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Restarts the one-second countdown loop that onPause let lapse.
        postCountdownUpdate()
    }

    private fun postCountdownUpdate() {
        // Any pending tick is removed first, so repeated calls from onResume, the captures
        // observer and countdownTick leave just one tick queued.
        binding.btnStart.handler.removeCallbacks(countdownRunnable)
        binding.btnStart.postDelayed(countdownRunnable, 1000)
    }

    private fun updateCountdownButton(resources: Resources, remaining: Long?) {
        // show countdown, or action button if no countdown
        if (remaining == null || remaining != 0L) {
            setButtonEnabled(binding.btnCancel, true)
            binding.btnStart.text = viewModel.formatTimeRemaining()
        } else {
            binding.btnStart.text = if (logs.isEmpty())
                resources.getString(R.string.start_testing) else resources.getString(R.string.save)
            setButtonEnabled(binding.btnCancel, false)
        }
    }

    private fun setButtonEnabled(button: Button, enabled: Boolean) {
        // Disabled buttons are drawn at 38% opacity.
        val alphaValue: Float = if (enabled) {
            1.0f
        } else {
            0.38f
        }
        button.alpha = (alphaValue)
        button.isEnabled = enabled
    }

    /**
     * Holds the binding so a platform pick can be copied into the editable platform name.
     */
    class SpinnerSelectionListener(private val binding: PbDataCaptureBinding) :
        AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            val selectedValue = parent?.getItemAtPosition(position).toString()
            AppLog.logDebug(getLogTag(), "Spinner selection: $selectedValue")
            // Log type picks are only logged, since only the platform spinner id leads to the
            // copy.
            if (parent != null && parent.id == R.id.platformSpinner) {
                binding.etPlatformName.setText(selectedValue)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            // Clears the platform name whichever spinner loses its selection.
            binding.etPlatformName.setText("")
        }
    }
}
