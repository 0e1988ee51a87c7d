/*
 * Gives a ViewPager2 three focus-time pages: apps, categories and custom sites, at positions 0, 1
 * and 2.
 */
package com.telleria.circlehome.focustime.ui

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class FocusTimePagerAdapter(
    ctx: Context,
    fragManager: FragmentManager,
    lifeCycle: Lifecycle,
) : FragmentStateAdapter(fragManager, lifeCycle) {

    /**
     * ViewPager2 only asks for positions below getItemCount, so each call reaches one of the three
     * branches and gets a new fragment.
     */
    override fun createFragment(position: Int): Fragment {
        lateinit var fragment: Fragment
        when (position) {
            0 -> fragment = FocusTimeAppsFragment()
            1 -> fragment = FocusTimeCategoriesFragment()
            2 -> fragment = FocusCustomSitesFragment()
        }
        return fragment
    }

    override fun getItemCount(): Int {
        return 3
    }
}
