/*
 * Shows a dismissible tips toast whose arguments hold three parallel string arrays: descriptions,
 * URLs and ids. These feed a ViewPager2 of TipFragment pages while a counter tracks the selected
 * page. Read more opens the URL and logs the id at that counter. The close button hides the toast,
 * records the dismissal under a key chosen by the tip location, and logs every tip id. If any
 * array is missing, no adapter is set, but the close button still works.
 */
package com.telleria.circlehome.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.analytics.AppEventLogger
import app.binding.TipToastBinding
import app.storage.SecureStore
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.utils.CircleUtils
import com.google.android.material.tabs.TabLayoutMediator
import com.tornevan.circle.R
import logging.Logger

class TipsFragment : Fragment() {
    protected lateinit var binding: TipToastBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = TipToastBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The three arrays are read by the same page index, so they must have equal lengths; a
        // shorter URL or id array makes Read more throw on the later pages.
        val tipDescriptions = requireArguments().getStringArray("tip_description")
        val tipUrl = requireArguments().getStringArray("tip_url")
        val tipIds = requireArguments().getStringArray("tip_id")
        val tipLocation = requireArguments().getString("tip_location")
        if (tipDescriptions != null && tipUrl != null && tipIds != null) {
            // Holds the last selected page and is shared by both callbacks; it is 0 until the
            // first page callback fires.
            var i = 0
            val adapter = TipsPagerAdapter(this, tipDescriptions)
            binding.tipToastPager.setAdapter(adapter)

            binding.tipToastPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // The counter appears only when there is more than one tip; with 3 tips, the
                    // second page reads as the tips title followed by (2 of 3).
                    if (tipDescriptions.size > 1) {
                        binding.tipsTitle.setText(resources.getString(R.string.tips_title) + " (" + (position + 1) + " of " + tipDescriptions.size + ")")
                    }
                    i = position
                }
            })
            // show dots and manage the activity of those dots based on page selection
            if (tipDescriptions.size > 1) {
                binding.dotsTabLayout.visibility = View.VISIBLE
                // The mediator keeps the dots in step with the pager; the empty configurator
                // leaves each tab without a title.
                TabLayoutMediator(binding.dotsTabLayout, binding.tipToastPager) { _, _ ->}.attach()
            }
            binding.btnReadMore.setOnClickListener {
                CircleUtils.openUrl(
                    activity,
                    tipUrl[i]
                )
                AppEventLogger.trackRecommendationArticleOpened(
                    context,
                    tipIds[i]
                )
            }
        } else {
            Logger.log(TAG, "No Tip!")
        }
        // Registered outside the null check, so closing works even when there are no tips; ids are
        // logged only when the id array is present.
        binding.imgTipsExit.setOnClickListener {
            binding.tipToastContainer.visibility = View.GONE
            // when tip was dismissed, save it in the db so it wont show again
            saveTipDismissed(tipLocation)
            if (tipIds != null) {
                AppEventLogger.trackRecommendationToastClosed(context, tipIds.toList())
            }
        }
    }

    /**
     * Manual update of the toast key in db.
     * @param tipLocation id of tip location
     */
    private fun saveTipDismissed(tipLocation: String?) {
        // Each known location maps to its show-flag key, which is stored as false. A null or
        // unrecognised location stores nothing, so that tip can appear again.
        val db: SecureStore = CircleMediaDatabase.get(requireContext())
        if (tipLocation != null) {
            when (tipLocation) {
                "tip_location_timelimits" -> db.storeValue(
                    "showTimeLimitsTip",
                    "false"
                )
                "tip_location_filter" -> db.storeValue("showFilterTip", "false")
                "tip_location_history" -> db.storeValue(
                    "showHistoryTip",
                    "false"
                )
                "tip_location_profile_device" -> db.storeValue(
                    "showProfileDeviceTip",
                    "false"
                )
                "tip_location_usage" -> db.storeValue(
                    "showUsageTip",
                    "false"
                )
            }
        }
    }

    companion object TipsDefaults {
        private val TAG: String =
            TipsFragment::class.java.canonicalName
    }
}
