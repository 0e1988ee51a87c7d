/*
 * Hosts the platform testing screen: a toolbar with a back button, and a two-page pager with tabs
 * named "Data Capture" and "History". The deviceMac string from the launching intent goes into one
 * bundle, which both pager pages receive as their arguments.
 */
package com.telleria.circlehome.platformbuilder.view

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.telleria.circlehome.ui.ToolbarActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tornevan.circle.R

class PlatformsTestingActivity : ToolbarActivity() {

    override fun shouldDisableBgRefresh() = true

    override fun getLayoutResId() = R.layout.activity_platforms_testing

    override fun initViews() {
        val toolbarConfig = ToolbarConfig()
            .setTitleText(resources?.getString(R.string.platforms_testing))
        applyToolbarConfig(toolbarConfig)

        backButton.setOnClickListener { super.onBackPressed() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)

        // This is null when the intent has no such extra, and the history page then skips its
        // read.
        val deviceMac = intent.getStringExtra("deviceMac")
        val bundle = Bundle().apply {
            putString("deviceMac", deviceMac)
        }

        val pager = findViewById<ViewPager2>(R.id.pager)
        pager.adapter = PlatformPagerAdapter(supportFragmentManager, lifecycle, bundle)

        // The mediator calls configureTab for each pager position, so the tab labels follow the
        // adapter's order: 0 is data capture and 1 is history.
        TabLayoutMediator(tabLayout, pager) { tab: TabLayout.Tab, position: Int ->
            configureTab(tab, position)
        }.attach()
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        when (position) {
            0 -> tab.text = "Data Capture"
            1 -> tab.text = "History"
        }
    }
}
