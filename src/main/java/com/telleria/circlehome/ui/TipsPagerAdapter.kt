/*
 * Pager adapter with one page per description; each page is built by TipFragment.create for its
 * position.
 */
package com.telleria.circlehome.ui

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class TipsPagerAdapter (fragment: Fragment, private val mTipsDescriptions: Array<String>) : FragmentStateAdapter(fragment) {
    override fun createFragment(position: Int): Fragment {
        return TipFragment.create(position, mTipsDescriptions)
    }

    override fun getItemCount(): Int = mTipsDescriptions.size
}
