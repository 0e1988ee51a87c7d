/*
 * Feeds a ViewPager2 with one `FeatureTourFragment` page per title, handing each page its position
 * together with the full image, title and message arrays.
 */
package com.telleria.circlehome.ui.ob.admin.login

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.setup.FeatureTourFragment

/**
 * Simple ViewPager2 adapter that hosts images/titles/messages pages in [FeatureTourFragment].
 */
class FeatureTourAdapter(
    activity: AppCompatActivity,
    private val featureTourImages: Array<Int>,
    private val featureTourTitles: Array<String>,
    private val featureTourMsgs: Array<String>
) : FragmentStateAdapter(activity) {

    /**
     * The page count comes from the titles array alone, so the image and message arrays need at
     * least as many entries.
     */
    override fun getItemCount() = featureTourTitles.size

    override fun createFragment(position: Int): Fragment =
        FeatureTourFragment.newInstance(position, featureTourImages, featureTourTitles, featureTourMsgs)
}
