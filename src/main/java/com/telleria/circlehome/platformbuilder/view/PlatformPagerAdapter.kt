/*
 * Supplies the two pages of the platform testing pager: data capture at position 0 and test
 * history at position 1. Each page is given the same bundle as its arguments.
 */
package com.telleria.circlehome.platformbuilder.view

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class PlatformPagerAdapter(
    fragManager: FragmentManager,
    lifecycle: Lifecycle,
    private val bundle: Bundle
): FragmentStateAdapter(fragManager, lifecycle) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        // getItemCount returns 2, so only positions 0 and 1 arrive here, and frag is always
        // assigned before it is used.
        lateinit var frag: Fragment
        when (position) {
            0 -> frag = PBDataCaptureFrag()
            1 -> frag = PlatformTestHistoryFrag()
        }
        frag.arguments = bundle
        return frag
    }
}
