/*
 * Runs the feature tour in a ViewPager2. Its page set is picked by an A/B feature value, and a
 * TabLayout shows dots. imageType is settled before any tracking call, and every event carries it.
 * A one-element int array, index, is shared by the page callback and both buttons. The callback
 * writes the 1-based page number into it, and the get-started and login handlers read it to report
 * where the tour was closed.
 */
package com.telleria.circlehome.ui.ob

import app.analytics.AppEventLogger
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.telleria.circlehome.Constants
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.ui.ob.admin.login.FeatureTourAdapter
import com.telleria.circlehome.utils.CircleUtils
import com.telleria.circlehome.utils.LoginUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tornevan.circle.R
import app.binding.ActivitySplashBinding
import logging.Logger

class SplashActivity : SplashActivity2() {
    
    lateinit var binding: ActivitySplashBinding
    /**
     * The private setter leaves only this class able to change it, while PageChangeListener reads
     * it through the activity.
     */
    var imageType = "lifestyle"
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // check if A/B testing is enabled
        val type = FeatureRegistry.getAbFeatureValue(applicationContext, Constants.FEATURE.FEATURETOUR.toString())
        // A null or empty value keeps "lifestyle". Any value other than "screenshot" also falls
        // through to the lifestyle branch below.
        if (!type.isNullOrEmpty()) {
            imageType = type;
        }
        Logger.debug(TAG, "Splash Activity imageType: $imageType");

        // Keep track of the feature tour pager index
        val index = intArrayOf(0)
        // Both integer arrays hold six entries. The same titles and msgs go to the adapter
        // whichever array is chosen.
        val images = arrayOf(
            // lifestyle images
            2131231129,
            2131231130,
            2131231127,
            2131231131,
            2131231128,
            2131231126)

        val screenshots = arrayOf(
            // screenshot images
            2131231120,
            2131231121,
            2131231122,
            2131231123,
            2131231124,
            2131231125
        )
        val titles = resources.getStringArray(R.array.feature_tour_titles)
        val msgs = resources.getStringArray(R.array.feature_tour_msgs)

        // Chang status bar color for splash screen
        UiHelper.setStatusBarColor(applicationContext, window, R.color.black)

        // Load proper feature tour type
        if (imageType == "screenshot") {
            // Screenshot mode also hides imgTitle. The default branch leaves it as laid out.
            binding.imgTitle.visibility = View.GONE;
            val adapter = FeatureTourAdapter(this, screenshots, titles, msgs)
            binding.featureTourViewPager.adapter = adapter
        } else {
            // default is lifestyle
            val adapter = FeatureTourAdapter(this, images, titles, msgs)
            binding.featureTourViewPager.adapter = adapter
        }

        // Track feature tour shown
        val appEventLogger = AppEventLogger
        // Logged once per onCreate, with the type already resolved.
        appEventLogger.trackAppTourShown(applicationContext, imageType)
            
        // Handle page change
        val pageChangeCallback = PageChangeListener(index, this)
        binding.featureTourViewPager.registerOnPageChangeCallback(pageChangeCallback)

        // Set up dots tab layout
        TabLayoutMediator(binding.dotsTabLayout, binding.featureTourViewPager
        ) { tab: TabLayout.Tab?, position: Int -> onConfigureTab(tab!!, position) }.attach()

        // Handle get started button click
        binding.btnContinue.setOnClickListener { _: View? -> onGetStartedClick(applicationContext, index) }

        // Check if chromeos
        if (CircleUtils.isChromeOsArcDevice(applicationContext)) {
            // On ChromeOS ARC devices the login button is hidden, and get-started takes the ARC
            // branch.
            binding.btnSplashLogin.visibility = View.GONE
        } else {
            binding.btnSplashLogin.visibility = View.VISIBLE
        }

        // Handle login button click
        binding.btnSplashLogin.setOnClickListener { _: View ->
            onLoginClick(index)
        }

    }

    /**
     * No text or icon is set on the tabs.
     */
    private fun onConfigureTab(tab: TabLayout.Tab, position: Int) {}

    private fun onGetStartedClick(context: Context, index: IntArray) {
        Logger.debug(TAG, "getStarted onClick")

        // ChromeOS ARC devices take their own start flow, otherwise go to the crossroads page
        if (CircleUtils.isChromeOsArcDevice(context)) {
            UiHelper.checkVcAndStart(this)
        } else {
            // Reuses the launching intent, so its extras travel on to CrossroadsActivity. setFlags
            // replaces any earlier flags with SINGLE_TOP alone.
            val intent = getIntent()
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

            intent.setClass(context, CrossroadsActivity::class.java)
            startActivity(intent)
        }

        // Track closing of tour
        val appEventLogger: AppEventLogger = AppEventLogger
        // Runs after either branch, with the last page stored by the listener, or 0 if none was
        // selected.
        appEventLogger.trackAppTourClosed(applicationContext, imageType, index[0])

    }

    private fun onLoginClick(index: IntArray) {
        Logger.debug(TAG, "loginBtn onClick")
        // Passes false, like the login button on CrossroadsActivity.
        LoginUtils.startLogin(this, false)

        // Track closing of tour
        val appEventLogger: AppEventLogger = AppEventLogger
        appEventLogger.trackAppTourClosed(applicationContext, imageType, index[0])

    }

    // Track page change
    class PageChangeListener(private var index: IntArray,
        private var activity: SplashActivity) : ViewPager2.OnPageChangeCallback() {

        override fun onPageSelected(position: Int) {
            // The position is stored plus one, so pages count from 1. For example, selecting the
            // third page (position 2) stores and reports 3.
            index[0] = position + 1
            Logger.debug(TAG, "Page Index: " + index[0])

            val appEventLogger: AppEventLogger = AppEventLogger
            appEventLogger.trackAppTourInteraction(activity.applicationContext, activity.imageType, index[0])
        }
    }

    companion object {
        /**
         * Kept in the companion so the nested PageChangeListener can log with it.
         */
        private val TAG = SplashActivity::class.java.canonicalName
    }
}
