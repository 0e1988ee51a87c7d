/*
 * Shows a single-page tour modal whose text is personalized with the profile name and with the top
 * hidden platform passed in the intent, then records for the profile that it was seen. onCreate
 * builds the TourModal, gives it to the pager and hides the page indicator. The OK button leads to
 * markDisplayedAndFinish.
 */
package com.telleria.circlehome.ui

import android.os.Bundle
import android.view.View
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.model.TourModal
import com.tornevan.circle.R

class UsageTourModalActivity : PageIndicatorActivity() {

    lateinit var pagerAdapter: TourModalAdapter
    private lateinit var usageModal: TourModal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val profile = CircleProfile.getEditableInstance(applicationContext)
        val profileName = profile.name
        // Defaults to 1 when the extra is missing, which keeps the first body text; only values
        // above 1 switch to the second body.
        val totalHiddenPlatforms = intent.getIntExtra("com.telleria.circlehome.TOTAL_HIDDEN_PLATFORMS", 1)
        val topHiddenPlatform = intent.getStringExtra("com.telleria.circlehome.TOP_HIDDEN_PLATFORM")

        val nameReplace = resources.getString(R.string.textreplace_name)
        val platformReplace = resources.getString(R.string.textreplace_platform)

        val usageTitle: String = resources.getString(R.string.usage_tour_title)
        val usageDescription: CharSequence = resources.getText(R.string.usage_tour_body_1)
        usageModal = TourModal(R.drawable.pin_drop_24, usageTitle, usageDescription)
        if (totalHiddenPlatforms > 1) {
            val bodyText = resources.getString(R.string.usage_tour_body_2)
            usageModal.message = bodyText
        }
        // toString flattens any styled text from getText before the placeholders are replaced; the
        // platform placeholder stays in the text when no platform extra is given.
        var messageText = usageModal.message.toString().replace(nameReplace, profileName)
        if (topHiddenPlatform != null) {
            messageText = messageText.replace(platformReplace, topHiddenPlatform)
        }
        usageModal.message = messageText

        pagerAdapter = TourModalAdapter(listOf(usageModal))
        binding.modalViewPager.adapter = pagerAdapter

        binding.btnPrimary.text = resources.getString(R.string.ok)
        binding.btnPrimary.setOnClickListener { v -> onOkClicked(v) }
        UiHelper.clearButtonDecor(binding.btnPrimary)

        binding.pageIndicatorContainer.visibility = View.GONE
    }

    private fun onOkClicked(v: View) {
        markDisplayedAndFinish()
    }

    fun markDisplayedAndFinish() {
        val profile = CircleProfile.getEditableInstance(applicationContext)
        val db = CircleMediaDatabase.get(applicationContext)
        // The flag key ends with the profile pid, so each profile tracks the modal separately.
        db.storeValue("usageModalDisplayed" + profile.pid, "true")
        finish()
    }

}
