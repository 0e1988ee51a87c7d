/*
 * Shows the stored data captures for one device as a list, reading the device MAC from the
 * fragment arguments. The view model is scoped to the activity, so the read it starts and the list
 * it holds are shared with other fragments of that activity. Each new list from deviceCaptures
 * rebuilds the list's adapter.
 */
package com.telleria.circlehome.platformbuilder.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.PlatformTestHistoryBinding
import capture.PBDataCapture
import com.telleria.circlehome.platformbuilder.viewmodel.PBHistoryVM
import com.telleria.circlehome.ui.BaseBindingFragment
import com.telleria.circlehome.utils.AppLog

class PlatformTestHistoryFrag : BaseBindingFragment<PlatformTestHistoryBinding>() {

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> PlatformTestHistoryBinding = PlatformTestHistoryBinding::inflate

    private val viewModel: PBHistoryVM by activityViewModels()

    private lateinit var platformTestAdapter: PlatformTestAdapter

    private var deviceMac: String? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Colons are removed, so "AA:BB:CC" becomes "AABBCC". A missing or empty MAC skips the
        // read.
        deviceMac = arguments?.getString("deviceMac")?.replace(":", "")
        if (deviceMac?.isNotEmpty() == true) {
            viewModel.read(deviceMac!!)
        }
        AppLog.logDebug(logTag, "PBDataCapture: ${viewModel.deviceCaptures.value}")

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, and any list
        // already held is delivered when observation starts.
        viewModel.deviceCaptures.observe(viewLifecycleOwner) { pbDataCaptures ->
            AppLog.logDebug(logTag,"Platform test list onChanged: $pbDataCaptures")
            showPlatformTests(pbDataCaptures)
        }
    }

    /**
     * Items are set before the adapter is attached, so the RecyclerView reads them on attach
     * without needing a change notice.
     */
    private fun showPlatformTests(platformTests: List<PBDataCapture>) {
        val rv = binding.rvPlatformTestHistory
        rv.layoutManager = LinearLayoutManager(context)
        platformTestAdapter = PlatformTestAdapter()
        platformTestAdapter.setItems(platformTests)
        rv.adapter = platformTestAdapter
    }

    companion object {
        private val logTag = PlatformTestHistoryFrag::class.java.canonicalName
    }
}
