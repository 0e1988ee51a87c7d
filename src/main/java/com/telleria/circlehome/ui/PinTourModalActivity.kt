/*
 * Offers a one-page prompt to set up a lock PIN, reusing the page-indicator modal with a
 * TourModalAdapter. Either button first records in CircleMediaDatabase that the PIN modal was
 * shown, so the choice is remembered whichever way the user goes. The primary button then opens
 * SetLockCodeActivity, while the secondary just closes the prompt.
 */
package com.telleria.circlehome.ui

import android.content.Intent
import android.os.Bundle
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.TourModal
import com.telleria.circlehome.settings.ui.lockcode.SetLockCodeActivity
import com.tornevan.circle.R

class PinTourModalActivity : PageIndicatorActivity() {
    lateinit var pagerAdapter: TourModalAdapter
    private lateinit var tourPage: TourModal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tourPage = TourModal(
            2131231036,
            resources.getString(R.string.setup_lock_pin),
            resources.getText(R.string.lock_pin_tour_body))

        val modalOptions = listOf(tourPage)

        pagerAdapter = TourModalAdapter(modalOptions)
        binding.modalViewPager.adapter = pagerAdapter

        // The primary button reuses the setup_lock_pin string that also serves as the page title.
        binding.btnPrimary.text = resources.getString(R.string.setup_lock_pin)
        binding.btnPrimary.setOnClickListener { openLockCodeSetup() }
        UiHelper.clearButtonDecor(binding.btnPrimary)

        binding.btnSecondary.text = resources.getString(R.string.no_thanks)
        binding.btnSecondary.setOnClickListener { skipSetup() }
    }

    /**
     * Finishing after starting setup removes this prompt from the back stack, so backing out of
     * setup does not return here.
     */
    fun openLockCodeSetup() {
        markModalDisplayed()
        val intent = Intent()
        intent.setClass(applicationContext, SetLockCodeActivity::class.java)
        startActivity(intent)
        finish()
    }

    fun skipSetup() {
        markModalDisplayed()
        finish()
    }

    /**
     * The flag is stored as the string "true" under its own key, in the same form the filter tour
     * uses.
     */
    private fun markModalDisplayed() {
        CircleMediaDatabase
            .get(applicationContext)
            .storeValue("pinModalDisplayed", "true")
    }
}
