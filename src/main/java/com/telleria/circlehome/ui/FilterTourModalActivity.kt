/*
 * Shows a one-page filter tour inside the shared page-indicator modal layout. The page list feeds
 * a TourModalAdapter on the view pager, a page-change callback keeps the indicator and the primary
 * button label in step with the current page, and the primary button advances through
 * goToNextPage. When there is no next page, the activity records in CircleMediaDatabase that the
 * filter modal has been shown and finishes, so the flag is only written once the user gets past
 * the last page.
 */
package com.telleria.circlehome.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.TourModal
import com.tornevan.circle.R

class FilterTourModalActivity : PageIndicatorActivity() {

    lateinit var pagerAdapter: TourModalAdapter
    private lateinit var tourPage: TourModal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Top and bottom margins both use margin_xxlrg; left and right keep their current values.
        val marginPadding = resources.getDimension(R.dimen.margin_xxlrg).toInt()
        val bottomMargin = resources.getDimension(R.dimen.margin_xxlrg).toInt()
        val imageParams = binding.cardContainer.layoutParams as ViewGroup.MarginLayoutParams
        imageParams.setMargins(imageParams.leftMargin, marginPadding, imageParams.rightMargin, bottomMargin)

        // getText keeps any styling in the body string, which getString would drop.
        tourPage = TourModal(
            2131231140,
            resources.getString(R.string.filter_tour_title_1),
            resources.getText(R.string.filter_tour_body_1))

        val modalOptions = listOf(tourPage)

        pagerAdapter = TourModalAdapter(modalOptions)
        binding.modalViewPager.adapter = pagerAdapter
        binding.modalViewPager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                setActiveIndicator(position)
                // Example: with one page, itemCount - 1 is 0, so selecting position 0 shows the
                // plain OK button.
                if (position == pagerAdapter.itemCount - 1) {
                    UiHelper.clearButtonDecor(binding.btnPrimary)
                    binding.btnPrimary.text = resources.getString(R.string.ok)
                } else {
                    UiHelper.setContinueButton(applicationContext, binding.btnPrimary)
                    binding.btnPrimary.text = resources.getString(R.string.next)
                }
            }
        })

        createIndicators(pagerAdapter.itemCount)
        // The pager starts on page 0, so the indicator is set to match before any page change
        // fires.
        setActiveIndicator(0)
        binding.btnPrimary.setOnClickListener { goToNextPage() }

        binding.btnSecondary.visibility = View.GONE
        // Indicators are still built above, only hidden, so setActiveIndicator calls keep working.
        binding.pageIndicatorContainer.visibility = View.GONE
    }

    fun goToNextPage() {
        // Example: on page 0 of 1, 0 + 1 < 1 is false, so the flag is stored and the activity
        // finishes.
        if ((binding.modalViewPager.currentItem + 1) < pagerAdapter.itemCount) {
            binding.modalViewPager.currentItem = binding.modalViewPager.currentItem + 1
        } else {
            CircleMediaDatabase.get(applicationContext).storeValue("filterModalDisplayed", "true")
            finish()
        }
    }
}
