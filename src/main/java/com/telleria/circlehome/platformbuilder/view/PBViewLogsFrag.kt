/*
 * Lets the user pick or type a platform name and a test context, set an active/background weight
 * split with a slider, and then either fetch platform logs or build a platform through
 * PlatformRepository, with the result shown as text. onActivityCreated wires every view: the
 * spinner copies its choice into the name field, the slider keeps its two labels current, and the
 * tab layout swaps what the single action button does. fetchLogs and buildPlatform read the field
 * values at click time, so whatever is on screen when the button is pressed is what gets sent.
 */
package com.telleria.circlehome.platformbuilder.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import app.binding.PbViewLogsBinding
import app.control.AsyncCallback
import app.platform.PlatformRepository
import com.telleria.circlehome.ui.BaseBindingFragment
import com.telleria.circlehome.utils.AppLog
import com.google.android.material.tabs.TabLayout
import com.tornevan.circle.R
import org.json.JSONObject

class PBViewLogsFrag: BaseBindingFragment<PbViewLogsBinding>() {

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> PbViewLogsBinding = PbViewLogsBinding::inflate

    /**
     * Sends the name, test context and background weight to PlatformRepository.createPlatform,
     * with null between the context and the weight. The background weight is 100 minus the slider
     * value, so the default slider of 25.0 sends "75.0". A success replaces the display text with
     * the returned string, and a failure is only logged.
     */
    fun buildPlatform() {
        val testContext = binding.testContextEditText.text.toString()
        val platformName = binding.etPlatformName.text.toString()
        val backgroundWeight = (100 - binding.weightSlider.value).toString()

        val context = requireContext()
        PlatformRepository.createPlatform(context,
            object: AsyncCallback<String>() {
                override fun onError(throwable: Throwable?) {
                    AppLog.logDebug(logTag, "getBuiltPlatform: onFailure: $throwable")
                }

                override fun onSuccess(data: String) {
                    binding.txtDisplay.text = data
                }
            },
            platformName, testContext, null, backgroundWeight
        )
    }

    /**
     * Asks PlatformRepository.listDalroFen for the current name and test context. The returned
     * JSON is shown pretty-printed with two-space indents, and errors only go to the debug log.
     */
    fun fetchLogs() {
        val platformName = binding.etPlatformName.text.toString()
        val testContext = binding.testContextEditText.text.toString()

        val context = requireContext()
        PlatformRepository.listDalroFen(context,
            object: AsyncCallback<JSONObject>() {
                override fun onError(throwable: Throwable?) {
                    AppLog.logDebug(logTag, "getLogs: onFailure: $throwable")
                }

                override fun onSuccess(data: JSONObject) {
                    binding.txtDisplay.text = data.toString(2)
                }
            },
            platformName, testContext
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding.platformHeader.headerText.text = resources.getString(R.string.platform_name)
        binding.testContextHeader.headerText.text = resources.getString(R.string.test_context)

        // The watcher only logs each stage of an edit under PBDataCaptureFrag's tag. It does not
        // change the text or any other view.
        binding.testContextEditText.addTextChangedListener(object: TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                AppLog.logDebug(PBDataCaptureFrag.getLogTag(), "beforeTextChanged: $s")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                AppLog.logDebug(PBDataCaptureFrag.getLogTag(), "onTextChanged: $s")
            }

            override fun afterTextChanged(s: Editable?) {
                AppLog.logDebug(PBDataCaptureFrag.getLogTag(), "afterTextChanged: $s")
            }
        })

        val platformArrayAdapter = ArrayAdapter.createFromResource(
            requireContext(),
            R.array.platforms,
            android.R.layout.simple_spinner_item
        )
        platformArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.platformSpinner.adapter = platformArrayAdapter
        // A spinner choice overwrites the platform name field, so a typed name is replaced
        // whenever an item is chosen.
        binding.platformSpinner.onItemSelectedListener = PlatformSelectedListener(binding)

        binding.weightSlider.addOnChangeListener { slider, value, fromUser ->
            binding.txtActiveWeight.text = "Active: $value"
            binding.txtBgWeight.text = "Background: ${100.0 - value}"
        }
        // This is set after the listener is registered, so the listener fires and fills both
        // labels at start, for example "Active: 25.0" and "Background: 75.0".
        binding.weightSlider.value = 25.0f

        // Tab 0 is the default, so the button starts out fetching logs. The tab listener below
        // replaces this handler.
        binding.btnGetLogs.setOnClickListener {
            fetchLogs()
        }

        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // setOnClickListener replaces the earlier handler, so the button only runs the
                // action of the last selected tab. A null tab or any other position leaves the
                // button's text and handler as they were.
                when (tab?.position) {
                    0 -> {
                        binding.btnGetLogs.text = resources.getString(R.string.get_platform_logs)
                        binding.btnGetLogs.setOnClickListener {
                            fetchLogs()
                        }
                    }
                    1 -> {
                        binding.btnGetLogs.text = resources.getString(R.string.build_platform)
                        binding.btnGetLogs.setOnClickListener {
                            buildPlatform()
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    /**
     * The class is nested rather than inner, so it gets the binding through its constructor
     * instead of from the fragment.
     */
    class PlatformSelectedListener(private val binding: PbViewLogsBinding) : AdapterView.OnItemSelectedListener {

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
            val platformSelection = parent?.getItemAtPosition(pos).toString()
            AppLog.logDebug(PBDataCaptureFrag.getLogTag(), "Spinner selection: $platformSelection")
            // The id check limits the copy to the platform spinner, even though the choice is
            // logged for any parent.
            if (parent?.id == R.id.platformSpinner)
                binding.etPlatformName.setText(platformSelection)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            binding.etPlatformName.setText("")
        }
    }

    companion object {
        val logTag = PBViewLogsFrag::class.java.canonicalName
    }
}
